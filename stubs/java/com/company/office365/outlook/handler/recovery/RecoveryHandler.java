// Stand-in for the sibling Outlook module's recovery: only the lookup of the recovery point, which the Groups module reuses.
package com.company.office365.outlook.handler.recovery;

import com.company.core.dao.model.PointRow;
import com.company.core.data.SessionFactory;
import com.company.core.util.ProtobufUtil;
import com.company.product.exception.CommonException;

import java.util.Objects;

public final class RecoveryHandler {

    private RecoveryHandler() {
    }

    /**
     * The stored point of the request's source savepoint; throws when there is none.
     */
    public static PointRow getPointRow(SessionFactory<?, ?> sessionFactory) {
        String pointId = ProtobufUtil.getSourceSavepoint(sessionFactory).getId();
        PointRow pointRow = sessionFactory.getDaoFactory().getPointDao().get(pointId);
        if (Objects.isNull(pointRow)) {
            throw CommonException.build("RecoveryPoint not received \"%s\".", pointId);
        }
        return pointRow;
    }
}
