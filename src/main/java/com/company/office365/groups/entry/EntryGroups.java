/*
 * Registered through EntryService for the group-mailbox entry type, it supplies the handlers for
 * each operation and builds the per-request session factory. Each handler getter returns a newly
 * constructed handler on every call. createSessionFactory builds a GroupsSessionFactory, then
 * links it both ways with a gate factory obtained from getBean and attaches a DAO factory from
 * getBean before returning it.
 */
package com.company.office365.groups.entry;

import com.company.core.entry.AbstractEntry;
import com.company.core.entry.EntryService;
import com.company.core.handler.Handler;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.GroupsGateFactory;
import com.company.office365.groups.handler.CopyHandler;
import com.company.office365.groups.handler.DeleteBackupHandler;
import com.company.office365.groups.handler.DetailHandler;
import com.company.office365.groups.handler.DownloadHandler;
import com.company.office365.groups.handler.ListHandler;
import com.company.office365.groups.handler.OpenHandler;
import com.company.office365.groups.handler.SearchHandler;
import com.company.office365.groups.handler.backup.BackupHandler;
import com.company.office365.groups.handler.recovery.RecoveryHandler;
import com.company.util.resources.SharedResourcesProducer;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocolExtender;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

@EntryService(value = JavaProtocolExtender.EntryType.GROUP_MAILBOX)
public class EntryGroups extends AbstractEntry<GroupsSessionFactory<?, ?>> {

    protected Handler<?, GroupsSessionFactory<?, ?>> getDeleteBackupHandler() {
        // A new handler is created for every call, so no handler state is shared between calls.
        return new DeleteBackupHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getBackupHandler() {
        return new BackupHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getOpenHandler() {
        return new OpenHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getListHandler() {
        return new ListHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getDetailedInfoHandler() {
        return new DetailHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getRecoveryHandler() {
        return new RecoveryHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getDownloadHandler() {
        return new DownloadHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getSearchHandler() {
        return new SearchHandler();
    }

    protected Handler<?, GroupsSessionFactory<?, ?>> getCopyHandler() {
        return new CopyHandler();
    }

    @Override
    public GroupsSessionFactory<?, ?> createSessionFactory(final PrimaryProtocol.Request request,
            final SharedResourcesProducer<PrimaryProtocol.Status> resources) {
        // The concrete type parameters are fixed here, while callers see the wildcard type
        // declared in the method signature.
        GroupsSessionFactory<GroupsDaoFactory, GroupsGateFactory> sessionFactory =
                new GroupsSessionFactory<>(request, resources);

        GroupsGateFactory gateFactory = getBean(GroupsGateFactory.class);
        // Links the two factories in both directions, so both setters must run before the session
        // factory is used.
        gateFactory.setSessionFactory(sessionFactory);
        sessionFactory.setGateFactory(gateFactory);

        // The DAO factory is attached last; it is set on the session factory only, with no link
        // back.
        sessionFactory.setDaoFactory(getBean(GroupsDaoFactory.class));

        return sessionFactory;
    }
}
