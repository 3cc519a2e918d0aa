// Stand-in for the host's request reader: the request fields a plug-in reads.
package com.company.core.util;

import com.company.core.data.SessionFactory;
import com.company.product.exception.CommonException;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.List;

/**
 * Reads single fields of the session's PrimaryProtocol request: each getter goes through
 * request(sessionFactory) and returns one field as protobuf gives it, so an unset tenant or
 * savepoint yields its default instance; only the mailbox getter checks its index, throwing
 * CommonException past the list.
 */
public final class ProtobufUtil {

    private ProtobufUtil() {
    }

    private static PrimaryProtocol.Request request(SessionFactory<?, ?> sessionFactory) {
        return sessionFactory.getRequest();
    }

    public static int getRequestFlags(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getFlags();
    }

    public static String getSourceOffice365TenantId(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getSourceTenant().getId();
    }

    public static String getTargetOffice365TenantId(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getTargetTenant().getId();
    }

    /**
     * The source mailbox at the index; a request without it fails.
     */
    public static String getSourceOffice365Mailbox(SessionFactory<?, ?> sessionFactory, int index) {
        PrimaryProtocol.Request.Tenant tenant = request(sessionFactory).getSourceTenant();
        if (index >= tenant.getMailboxesCount()) {
            throw CommonException.build("The request has no source mailbox %d", index);
        }
        return tenant.getMailboxes(index);
    }

    public static BackupProtocol.RecoveryPoint getSourceSavepoint(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getSourceSavepoint();
    }

    public static BackupProtocol.RecoveryPoint getTargetSavepoint(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getTargetSavepoint();
    }

    public static String getRecoveryType(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getRecoveryType();
    }

    public static String getRecoveryTarget(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getRecoveryTarget();
    }

    public static String getRecoveryOverwriteBehavior(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getOverwriteBehaviour();
    }

    public static OlrProtocol.ExchangeList getExchangeList(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getExchangeList();
    }

    public static OlrProtocol.ExchangeSearch getSearch(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getExchangeSearch();
    }

    public static List<OlrProtocol.ExchangeExport> getExports(SessionFactory<?, ?> sessionFactory) {
        return request(sessionFactory).getExportsList();
    }
}
