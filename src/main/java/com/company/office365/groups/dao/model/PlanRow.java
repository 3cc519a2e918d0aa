/*
 * Maps one plan record to a table row held as a positional array of nine values. Each column has
 * an index constant, and its name, Java class, JDBC type and optional common index sit at that
 * same position in parallel static arrays. The typed setters and getters each write or read one
 * slot through the inherited column-value methods. The metadata getters hand back the static
 * arrays, so code that handles rows generically can learn the layout. newInstance and me only
 * create empty rows, and the layout marks all nine columns as not null.
 */
package com.company.office365.groups.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;

public class PlanRow extends AbstractRow {

    private static final long serialVersionUID = -536338323758201127L;

    /**
     * Column positions start at 0. Every per-column array below is ordered by these, so each index
     * must match the entry at the same position in COLUMN_NAMES, COLUMN_CLASSES, COLUMN_TYPES and
     * COMMON_INDEXES.
     */
    public static final int ID_INDEX = 0;
    public static final int EXTERNAL_ID_INDEX = 1;
    public static final int TITLE_INDEX = 2;
    /**
     * The rest chain off TITLE_INDEX: OWNER is 3, CREATED 4, GROUP_ID 5, POINT_ID 6, CHECKSUM 7
     * and STATUS 8, so TOTAL_COLUMN_COUNT is 9. Inserting a column mid-chain shifts every later
     * index, and each array must shift with it.
     */
    public static final int OWNER_INDEX = TITLE_INDEX + 1;
    public static final int CREATED_INDEX = OWNER_INDEX + 1;
    public static final int GROUP_ID_INDEX = CREATED_INDEX + 1;
    public static final int POINT_ID_INDEX = GROUP_ID_INDEX + 1;
    public static final int CHECKSUM_INDEX = POINT_ID_INDEX + 1;
    public static final int STATUS_INDEX = CHECKSUM_INDEX + 1;
    public static final int TOTAL_COLUMN_COUNT = STATUS_INDEX + 1;

    /**
     * The static block below fills this with the identity mapping 0 through 8; it runs after this
     * allocation because static initializers execute in textual order.
     */
    public static final int[] COLUMN_INDEXES = new int[TOTAL_COLUMN_COUNT];

    static {
        for (var idx = 0; idx < TOTAL_COLUMN_COUNT; idx++) {
            COLUMN_INDEXES[idx] = idx;
        }
    }

    public static final String ID_SUFFIX = "OP";

    public static final String TABLE_NAME = "Office365Plans";
    public static final String ID_COLUMN_NAME = "PlanId";
    public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalPlanId";
    public static final String TITLE_COLUMN_NAME = "Title";
    public static final String OWNER_COLUMN_NAME = "Owner";
    public static final String CREATED_COLUMN_NAME = "Created";
    public static final String GROUP_ID_COLUMN_NAME = "GroupId";
    public static final String POINT_ID_COLUMN_NAME = "PointId";
    public static final String CHECKSUM_COLUMN_NAME = "Checksum";
    public static final String STATUS_COLUMN_NAME = "Status";

    public static final String[] COLUMN_NAMES = {
            ID_COLUMN_NAME,
            EXTERNAL_ID_COLUMN_NAME,
            TITLE_COLUMN_NAME,
            OWNER_COLUMN_NAME,
            CREATED_COLUMN_NAME,
            GROUP_ID_COLUMN_NAME,
            POINT_ID_COLUMN_NAME,
            CHECKSUM_COLUMN_NAME,
            STATUS_COLUMN_NAME
    };

    /**
     * Created is the only Timestamp column. Status keeps the Status type in the row but is
     * declared CHAR at the same position in COLUMN_TYPES.
     */
    public static final Class<?>[] COLUMN_CLASSES = {
            String.class,
            String.class,
            String.class,
            String.class,
            Timestamp.class,
            String.class,
            String.class,
            String.class,
            Status.class
    };

    public static final JDBCType[] COLUMN_TYPES = {
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.TIMESTAMP,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.CHAR
    };

    public static final int[] PRIMARY_INDEXES = {ID_INDEX};
    /**
     * Empty, while NOT_NULL_INDEXES lists all nine positions, so no column of this table is
     * declared nullable.
     */
    public static final int[] NULLABLE_INDEXES = new int[0];
    public static final int[] NOT_NULL_INDEXES = {ID_INDEX, EXTERNAL_ID_INDEX, TITLE_INDEX, OWNER_INDEX,
            CREATED_INDEX,
            GROUP_ID_INDEX, POINT_ID_INDEX, CHECKSUM_INDEX, STATUS_INDEX};

    /**
     * One entry per column, with null where none applies: positions 0, 1, 6, 7 and 8 carry
     * definitions, and Title through GroupId at 2 to 5 carry none.
     */
    public static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID, IndexDefinition.EXTERNAL_ID,
            null, null, null, null, IndexDefinition.POINT_ID, IndexDefinition.CHECKSUM, IndexDefinition.STATUS};

    /**
     * Hands the base a fresh array with one slot per column; every slot stays null until the
     * setters run.
     */
    public PlanRow() {
        super(new Object[TOTAL_COLUMN_COUNT]);
    }

    public void setId(String id) {
        setColumnValue(ID_INDEX, id);
    }

    public String getId() {
        // Casts whatever the slot holds: an unset slot yields null, and a value of another type
        // stored there surfaces as ClassCastException.
        return (String) getGenericColumnValue(ID_INDEX);
    }

    public void setExternalId(String externalId) {
        setColumnValue(EXTERNAL_ID_INDEX, externalId);
    }

    public String getExternalId() {
        return (String) getGenericColumnValue(EXTERNAL_ID_INDEX);
    }

    public void setTitle(String title) {
        setColumnValue(TITLE_INDEX, title);
    }

    public String getTitle() {
        return (String) getGenericColumnValue(TITLE_INDEX);
    }

    public void setOwner(String owner) {
        setColumnValue(OWNER_INDEX, owner);
    }

    public String getOwner() {
        return (String) getGenericColumnValue(OWNER_INDEX);
    }

    public void setCreated(Timestamp created) {
        setColumnValue(CREATED_INDEX, created);
    }

    public Timestamp getCreated() {
        return (Timestamp) getGenericColumnValue(CREATED_INDEX);
    }

    public void setGroupId(String groupId) {
        setColumnValue(GROUP_ID_INDEX, groupId);
    }

    public String getGroupId() {
        return (String) getGenericColumnValue(GROUP_ID_INDEX);
    }

    public void setPointId(String pointId) {
        setColumnValue(POINT_ID_INDEX, pointId);
    }

    public String getPointId() {
        return (String) getGenericColumnValue(POINT_ID_INDEX);
    }

    public void setChecksum(String checksum) {
        setColumnValue(CHECKSUM_INDEX, checksum);
    }

    public String getChecksum() {
        return (String) getGenericColumnValue(CHECKSUM_INDEX);
    }

    public void setStatus(Status status) {
        setColumnValue(STATUS_INDEX, status);
    }

    public Status getStatus() {
        return (Status) getGenericColumnValue(STATUS_INDEX);
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into it changes the metadata
     * seen by every PlanRow.
     */
    public Class<?>[] getClasses() {
        return COLUMN_CLASSES;
    }

    public JDBCType[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public int[] getPrimaryIndexes() {
        return PRIMARY_INDEXES;
    }

    public int[] getNullableIndexes() {
        return NULLABLE_INDEXES;
    }

    public int[] getNotNullIndexes() {
        return NOT_NULL_INDEXES;
    }

    public IndexDefinition[] getCommonIndexes() {
        return COMMON_INDEXES;
    }

    /**
     * Yields a new empty row through me(), not a copy of this row's values.
     */
    @Override
    public PlanRow newInstance() {
        return me();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }

    public static PlanRow me() {
        return new PlanRow();
    }

}
