/*
 * Describes one bucket record as a row of eight columns addressed by position. The index constants
 * and the static name, class, JDBC type, key, nullability and common-index arrays are parallel
 * tables: slot i of each array describes the column whose index constant is i. Typed setters and
 * getters read and write the row's Object array at those same positions, and the overriding
 * getters expose the shared tables.
 */
package com.company.office365.groups.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;

public class BucketRow extends AbstractRow {

  private static final long serialVersionUID = 3622549407978564932L;

  /**
   * Positions run from 0 to TOTAL_COLUMN_COUNT minus 1 with no gaps, and every array below is
   * ordered by them, so moving or adding a column means changing each array at the same slot.
   */
  public static final int ID_INDEX = 0;
  public static final int EXTERNAL_ID_INDEX = 1;
  public static final int NAME_INDEX = 2;
  public static final int ORDER_HINT_INDEX = 3;
  public static final int PLAN_ID_INDEX = 4;
  public static final int POINT_ID_INDEX = 5;
  public static final int CHECKSUM_INDEX = 6;
  public static final int STATUS_INDEX = 7;
  public static final int TOTAL_COLUMN_COUNT = 8;

  /**
   * Lists each position 0 through 7 by hand; it is not derived from TOTAL_COLUMN_COUNT and must
   * grow with it.
   */
  public static final int[] COLUMN_INDEXES = { 0, 1, 2, 3, 4, 5, 6, 7 };

  public static final String ID_SUFFIX = "OB";

  public static final String TABLE_NAME = "Office365Buckets";
  public static final String ID_COLUMN_NAME = "BucketId";
  public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalBucketId";
  public static final String NAME_COLUMN_NAME = "Name";
  public static final String ORDER_HINT_COLUMN_NAME = "OrderHint";
  public static final String PLAN_ID_COLUMN_NAME = "PlanId";
  public static final String POINT_ID_COLUMN_NAME = "PointId";
  public static final String CHECKSUM_COLUMN_NAME = "Checksum";
  public static final String STATUS_COLUMN_NAME = "Status";

  /**
   * Ordered by the index constants: COLUMN_NAMES[STATUS_INDEX], slot 7, is "Status", which lines
   * up with Status.class in COLUMN_CLASSES and CHAR in COLUMN_TYPES.
   */
  public static final String[] COLUMN_NAMES = {
    ID_COLUMN_NAME,
    EXTERNAL_ID_COLUMN_NAME,
    NAME_COLUMN_NAME,
    ORDER_HINT_COLUMN_NAME,
    PLAN_ID_COLUMN_NAME,
    POINT_ID_COLUMN_NAME,
    CHECKSUM_COLUMN_NAME,
    STATUS_COLUMN_NAME };

  public static final Class<?>[] COLUMN_CLASSES = {
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    Status.class };

  public static final JDBCType[] COLUMN_TYPES = {
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.CHAR };

  /**
   * Only BucketId forms the primary key; NULLABLE_INDEXES is empty because NOT_NULL_INDEXES names
   * all eight columns.
   */
  public static final int[] PRIMARY_INDEXES = new int[] { 0 };
  public static final int[] NULLABLE_INDEXES = new int[] {};
  public static final int[] NOT_NULL_INDEXES = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

  /**
   * One entry per column; null marks a column with no common index, here Name, OrderHint and
   * PlanId at slots 2 to 4.
   */
  public static final IndexDefinition[] COMMON_INDEXES =
      new IndexDefinition[] {
                              IndexDefinition.INTERNAL_ID,
                              IndexDefinition.EXTERNAL_ID,
                              null,
                              null,
                              null,
                              IndexDefinition.POINT_ID,
                              IndexDefinition.CHECKSUM,
                              IndexDefinition.STATUS };

  public BucketRow() {
    // The backing array has exactly TOTAL_COLUMN_COUNT slots, each null until a setter fills it.
    super(new Object[TOTAL_COLUMN_COUNT]);
  }

  public void setId(String id) {
    setColumnValue(ID_INDEX, id);
  }

  public String getId() {
    // The cast assumes the slot holds a String or null; any other type stored at this position
    // makes the cast throw ClassCastException.
    return (String)getGenericColumnValue(ID_INDEX);
  }

  public void setExternalId(String externalId) {
    setColumnValue(EXTERNAL_ID_INDEX, externalId);
  }

  public String getExternalId() {
    return (String)getGenericColumnValue(EXTERNAL_ID_INDEX);
  }

  public void setName(String name) {
    setColumnValue(NAME_INDEX, name);
  }

  public String getName() {
    return (String)getGenericColumnValue(NAME_INDEX);
  }

  public void setOrderHint(String orderHint) {
    setColumnValue(ORDER_HINT_INDEX, orderHint);
  }

  public String getOrderHint() {
    return (String)getGenericColumnValue(ORDER_HINT_INDEX);
  }

  public void setPlanId(String planId) {
    setColumnValue(PLAN_ID_INDEX, planId);
  }

  public String getPlanId() {
    return (String)getGenericColumnValue(PLAN_ID_INDEX);
  }

  public void setPointId(String pointId) {
    setColumnValue(POINT_ID_INDEX, pointId);
  }

  public String getPointId() {
    return (String)getGenericColumnValue(POINT_ID_INDEX);
  }

  public void setChecksum(String checksum) {
    setColumnValue(CHECKSUM_INDEX, checksum);
  }

  public String getChecksum() {
    return (String)getGenericColumnValue(CHECKSUM_INDEX);
  }

  public void setStatus(Status status) {
    setColumnValue(STATUS_INDEX, status);
  }

  public Status getStatus() {
    return (Status)getGenericColumnValue(STATUS_INDEX);
  }

  public Class<?>[] getClasses() {
    // Returns the static array itself, so every BucketRow shares one table and a write into it is
    // seen by all rows.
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
  public BucketRow newInstance() {
    // Gives a fresh empty row through me(), not a copy of this row's values.
    return me();
  }

  public String getIdSuffix() {
    return ID_SUFFIX;
  }

  /**
   * Builds a new instance on each call; nothing is cached.
   */
  public static BucketRow me() {
    return new BucketRow();
  }

}
