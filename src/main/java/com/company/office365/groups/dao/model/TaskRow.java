/*
 * Describes one row of a task table as a fixed-size value array held by AbstractRow, with one slot
 * per column. The integer index constants address those slots, and the parallel arrays give each
 * column's name, Java class, JDBC type, not-null status and shared index definition, all aligned
 * by the same position. Typed getters and setters read and write single slots through the base
 * class. The metadata getters hand back the static arrays themselves, so every TaskRow shares one
 * schema description.
 */
package com.company.office365.groups.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;

public class TaskRow extends AbstractRow {

    private static final long serialVersionUID = -536338314224496079L;

    /**
     * Each index is a slot position in the value array and must match the same position in every
     * parallel array below, e.g. position 7 is PercentComplete, Integer and SMALLINT.
     */
    public static final int ID_INDEX = 0;
    public static final int EXTERNAL_ID_INDEX = 1;
    public static final int TITLE_INDEX = 2;
    public static final int CREATED_INDEX = 3;
    public static final int START_INDEX = 4;
    public static final int DUE_INDEX = 5;
    public static final int COMPLETED_INDEX = 6;
    public static final int PERCENT_COMPLETE_INDEX = 7;
    public static final int PLAN_ID_INDEX = 8;
    public static final int BUCKET_ID_INDEX = 9;
    public static final int POINT_ID_INDEX = 10;
    public static final int CHECKSUM_INDEX = 11;
    public static final int STATUS_INDEX = 12;

    /**
     * Sizes the value array in the constructor and must equal the length of each parallel array;
     * all of them hold 13 entries, so adding a column means extending every array in step.
     */
    public static final int TOTAL_COLUMN_COUNT = 13;

    /**
     * Lists positions 0 to 12 in column order.
     */
    public static final int[] COLUMN_INDEXES = { ID_INDEX, EXTERNAL_ID_INDEX, TITLE_INDEX, CREATED_INDEX, START_INDEX,
            DUE_INDEX, COMPLETED_INDEX, PERCENT_COMPLETE_INDEX, PLAN_ID_INDEX, BUCKET_ID_INDEX, POINT_ID_INDEX,
            CHECKSUM_INDEX, STATUS_INDEX };

    public static final String ID_SUFFIX = "OT";

    public static final String TABLE_NAME = "Office365Tasks";

    public static final String ID_COLUMN_NAME = "TaskId";
    public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalTaskId";
    public static final String TITLE_COLUMN_NAME = "Title";
    public static final String CREATED_COLUMN_NAME = "Created";
    public static final String START_COLUMN_NAME = "Start";
    public static final String DUE_COLUMN_NAME = "Due";
    public static final String COMPLETED_COLUMN_NAME = "Completed";
    public static final String PERCENT_COMPLETE_COLUMN_NAME = "PercentComplete";
    public static final String PLAN_ID_COLUMN_NAME = "PlanId";
    public static final String BUCKET_ID_COLUMN_NAME = "BucketId";
    public static final String POINT_ID_COLUMN_NAME = "PointId";
    public static final String CHECKSUM_COLUMN_NAME = "Checksum";
    public static final String STATUS_COLUMN_NAME = "Status";

    public static final String[] COLUMN_NAMES = { ID_COLUMN_NAME, EXTERNAL_ID_COLUMN_NAME, TITLE_COLUMN_NAME,
            CREATED_COLUMN_NAME, START_COLUMN_NAME, DUE_COLUMN_NAME, COMPLETED_COLUMN_NAME,
            PERCENT_COMPLETE_COLUMN_NAME, PLAN_ID_COLUMN_NAME, BUCKET_ID_COLUMN_NAME, POINT_ID_COLUMN_NAME,
            CHECKSUM_COLUMN_NAME, STATUS_COLUMN_NAME };

    /**
     * The getter return types follow these classes, e.g. getPercentComplete returns Integer for
     * position 7 and getStatus returns Status for position 12.
     */
    public static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, String.class, Timestamp.class,
            Timestamp.class, Timestamp.class, Timestamp.class, Integer.class, String.class, String.class, String.class,
            String.class, Status.class };

    /**
     * Java and JDBC types differ for two columns: PercentComplete is an Integer stored as
     * SMALLINT, and Status is a Status value stored as CHAR.
     */
    public static final JDBCType[] COLUMN_TYPES = { JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR,
            JDBCType.TIMESTAMP, JDBCType.TIMESTAMP, JDBCType.TIMESTAMP, JDBCType.TIMESTAMP, JDBCType.SMALLINT,
            JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.CHAR };

    /**
     * The primary key is the single TaskId column.
     */
    public static final int[] PRIMARY_INDEXES = {ID_INDEX };
    /**
     * No column is declared nullable; every one of the 13 positions appears in NOT_NULL_INDEXES,
     * including the Start, Due and Completed timestamps.
     */
    public static final int[] NULLABLE_INDEXES = { };
    public static final int[] NOT_NULL_INDEXES = { ID_INDEX, EXTERNAL_ID_INDEX, TITLE_INDEX, CREATED_INDEX,
            START_INDEX, DUE_INDEX, COMPLETED_INDEX, PERCENT_COMPLETE_INDEX, PLAN_ID_INDEX, BUCKET_ID_INDEX,
            POINT_ID_INDEX, CHECKSUM_INDEX, STATUS_INDEX };

    /**
     * Aligned by column position: a null entry means the column gets no shared index definition,
     * so only positions 0, 1, 10, 11 and 12 carry one.
     */
    public static final IndexDefinition[] COMMON_INDEXES = { IndexDefinition.INTERNAL_ID, IndexDefinition.EXTERNAL_ID,
            null, null, null, null, null, null, null, null, IndexDefinition.POINT_ID, IndexDefinition.CHECKSUM,
            IndexDefinition.STATUS };

    public TaskRow() {
        // Every slot starts as null until its setter is called.
        super(new Object[TOTAL_COLUMN_COUNT]);
    }

    /**
     * Setters store the value in its slot without checks; null is not rejected here even though
     * the column is declared not-null.
     */
    public void setId(final String id) {
        setColumnValue(ID_INDEX, id);
    }

    public String getId() {
        return getGenericColumnValue(ID_INDEX);
    }

    public void setExternalId(final String externalId) {
        setColumnValue(EXTERNAL_ID_INDEX, externalId);
    }

    public String getExternalId() {
        return getGenericColumnValue(EXTERNAL_ID_INDEX);
    }

    public void setTitle(final String title) {
        setColumnValue(TITLE_INDEX, title);
    }

    public String getTitle() {
        return getGenericColumnValue(TITLE_INDEX);
    }

    public void setCreated(final Timestamp created) {
        setColumnValue(CREATED_INDEX, created);
    }

    public Timestamp getCreated() {
        return getGenericColumnValue(CREATED_INDEX);
    }

    public void setStart(final Timestamp start) {
        setColumnValue(START_INDEX, start);
    }

    public Timestamp getStart() {
        return getGenericColumnValue(START_INDEX);
    }

    public void setDue(final Timestamp due) {
        setColumnValue(DUE_INDEX, due);
    }

    public Timestamp getDue() {
        return getGenericColumnValue(DUE_INDEX);
    }

    public void setCompleted(final Timestamp completed) {
        setColumnValue(COMPLETED_INDEX, completed);
    }

    public Timestamp getCompleted() {
        return getGenericColumnValue(COMPLETED_INDEX);
    }

    public void setPercentComplete(final Integer percentComplete) {
        setColumnValue(PERCENT_COMPLETE_INDEX, percentComplete);
    }

    public Integer getPercentComplete() {
        return getGenericColumnValue(PERCENT_COMPLETE_INDEX);
    }

    public void setPlanId(final String planId) {
        setColumnValue(PLAN_ID_INDEX, planId);
    }

    public String getPlanId() {
        return getGenericColumnValue(PLAN_ID_INDEX);
    }

    public void setBucketId(final String bucketId) {
        setColumnValue(BUCKET_ID_INDEX, bucketId);
    }

    public String getBucketId() {
        return getGenericColumnValue(BUCKET_ID_INDEX);
    }

    public void setPointId(final String pointId) {
        setColumnValue(POINT_ID_INDEX, pointId);
    }

    public String getPointId() {
        return getGenericColumnValue(POINT_ID_INDEX);
    }

    public void setChecksum(String checksum) {
        setColumnValue(CHECKSUM_INDEX, checksum);
    }

    public String getChecksum() {
        return getGenericColumnValue(CHECKSUM_INDEX);
    }

    public void setStatus(final Status status) {
        setColumnValue(STATUS_INDEX, status);
    }

    public Status getStatus() {
        return getGenericColumnValue(STATUS_INDEX);
    }

    /**
     * Returns the shared static array rather than a copy, so changing its contents changes the
     * metadata for every TaskRow.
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

    @Override
    public TaskRow newInstance() {
        return me();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }

    public static TaskRow me() {
        return new TaskRow();
    }
}
