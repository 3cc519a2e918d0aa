// Stand-in for the host's recovery point DAO: the points table and the chain of a point's ancestors.
package com.company.core.dao;

import com.company.core.dao.model.PointAttributeRow;
import com.company.core.dao.model.PointRow;
import com.company.core.jdbc.RepositoryDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class PointDao extends AbstractDao<PointRow> {

    public PointDao() {
        super(null);
    }

    /**
     * The point with this id, or null.
     */
    public PointRow get(String id) {
        PointRow filter = new PointRow();
        filter.setId(id);
        return get(filter);
    }

    /**
     * The point's id followed by the ids of its parent, grandparent and so on; empty for a null id.
     */
    public List<String> getAllParentIds(String id) {
        List<String> ids = new ArrayList<>();
        String current = id;
        while (Objects.nonNull(current) && !ids.contains(current)) {
            ids.add(current);
            PointRow pointRow = get(current);
            current = Objects.isNull(pointRow) ? null : pointRow.getParentId();
        }
        return ids;
    }

    /**
     * The newest point of the object, or null when it has none.
     */
    public PointRow getLast(String objectId) {
        PointRow filter = new PointRow();
        filter.setObjectId(objectId);
        return getRows(filter).stream().max(Comparator.comparing(PointRow::getId)).orElse(null);
    }

    /**
     * The point built on this one, or null.
     */
    public PointRow getChild(String id) {
        PointRow filter = new PointRow();
        filter.setParentId(id);
        return get(filter);
    }

    /**
     * Removes the point and its attributes; its rows and blobs stay where they are.
     */
    public void delete(String id) {
        MapSqlParameterSource params = new MapSqlParameterSource("id", id);
        RepositoryDatabase database = RepositoryDatabase.of(getSessionFactory());
        database.ensureTable(new PointAttributeRow());
        database.getTemplate().update("DELETE FROM \"" + PointAttributeRow.TABLE_NAME + "\" WHERE \"PointId\" = :id", params);
        template().update("DELETE FROM \"" + PointRow.TABLE_NAME + "\" WHERE \"PointId\" = :id", params);
    }
}
