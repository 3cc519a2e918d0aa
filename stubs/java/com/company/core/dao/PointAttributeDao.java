// Stand-in for the host's recovery point attribute DAO.
package com.company.core.dao;

import com.company.core.dao.model.PointAttributeRow;

public class PointAttributeDao extends AbstractDao<PointAttributeRow> {

    public PointAttributeDao() {
        super(null);
    }
}
