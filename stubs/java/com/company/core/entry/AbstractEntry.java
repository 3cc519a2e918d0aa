// Stand-in for the host's plug-in entry: builds the session of a request and gives the handler of each action.
package com.company.core.entry;

import com.company.core.ApplicationContextProvider;
import com.company.core.data.SessionFactory;
import com.company.core.handler.Handler;
import com.company.product.exception.CommonException;
import com.company.util.resources.SharedResourcesProducer;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

/**
 * An entry serves one entry type. Each handler getter gives a new handler; an entry that serves
 * no handler for an action leaves its getter unsupported.
 */
public abstract class AbstractEntry<S extends SessionFactory<?, ?>> {

    public static <T> T getBean(Class<T> beanClass) {
        return ApplicationContextProvider.getBean(beanClass);
    }

    public abstract S createSessionFactory(PrimaryProtocol.Request request,
            SharedResourcesProducer<PrimaryProtocol.Status> resources);

    /**
     * The handler the action names.
     */
    public Handler<?, S> getHandler(PrimaryProtocol.Request.Action action) {
        return switch (action) {
            case BACKUP -> getBackupHandler();
            case DELETE_BACKUP -> getDeleteBackupHandler();
            case OPEN -> getOpenHandler();
            case LIST -> getListHandler();
            case DETAILED_INFO -> getDetailedInfoHandler();
            case RECOVERY -> getRecoveryHandler();
            case DOWNLOAD -> getDownloadHandler();
            case SEARCH -> getSearchHandler();
            case COPY -> getCopyHandler();
            default -> throw CommonException.unsupported("action " + action);
        };
    }

    protected Handler<?, S> getBackupHandler() {
        throw CommonException.unsupported("backup");
    }

    protected Handler<?, S> getDeleteBackupHandler() {
        throw CommonException.unsupported("delete backup");
    }

    protected Handler<?, S> getOpenHandler() {
        throw CommonException.unsupported("open");
    }

    protected Handler<?, S> getListHandler() {
        throw CommonException.unsupported("list");
    }

    protected Handler<?, S> getDetailedInfoHandler() {
        throw CommonException.unsupported("detailed info");
    }

    protected Handler<?, S> getRecoveryHandler() {
        throw CommonException.unsupported("recovery");
    }

    protected Handler<?, S> getDownloadHandler() {
        throw CommonException.unsupported("download");
    }

    protected Handler<?, S> getSearchHandler() {
        throw CommonException.unsupported("search");
    }

    protected Handler<?, S> getCopyHandler() {
        throw CommonException.unsupported("copy");
    }
}
