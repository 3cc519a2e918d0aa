/*
 * Describes one conversation record as a row of nine columns addressed by position, one of them
 * the Timestamp column Updated. Static arrays of names, Java classes, JDBC types, key and
 * nullability positions and common indexes run in parallel, slot i describing the column whose
 * index constant is i. The typed accessors read and write the row's Object array at the same
 * positions, casting each value back to the class listed for its slot, while the overriding
 * getters expose the shared tables.
 */
package com.company.office365.groups.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;

public class ConversationRow extends AbstractRow {

  private static final long serialVersionUID = -4880900261515655067L;

  /**
   * Positions 0 to 8 must stay contiguous and match TOTAL_COLUMN_COUNT, which sizes the backing
   * array; a constant at 9 or above would fall outside it.
   */
  public static final int ID_INDEX = 0;
  public static final int EXTERNAL_ID_INDEX = 1;
  public static final int TOPIC_INDEX = 2;
  public static final int EXTERNAL_THREAD_ID_INDEX = 3;
  public static final int UPDATED_INDEX = 4;
  public static final int GROUP_ID_INDEX = 5;
  public static final int POINT_ID_INDEX = 6;
  public static final int CHECKSUM_INDEX = 7;
  public static final int STATUS_INDEX = 8;
  public static final int TOTAL_COLUMN_COUNT = 9;

  /**
   * Written out by hand, so a new column must also be appended here.
   */
  public static final int[] COLUMN_INDEXES = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

  public static final String ID_SUFFIX = "GC";

  public static final String TABLE_NAME = "Office365Conversations";
  public static final String ID_COLUMN_NAME = "ConversationId";
  public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalConversationId";
  public static final String TOPIC_COLUMN_NAME = "Topic";
  public static final String EXTERNAL_THREAD_ID_COLUMN_NAME = "ExternalThreadId";
  public static final String UPDATED_COLUMN_NAME = "Updated";
  public static final String GROUP_ID_COLUMN_NAME = "GroupId";
  public static final String POINT_ID_COLUMN_NAME = "PointId";
  public static final String CHECKSUM_COLUMN_NAME = "Checksum";
  public static final String STATUS_COLUMN_NAME = "Status";

  /**
   * Follows the index constants slot by slot: EXTERNAL_THREAD_ID_INDEX is 3, so "ExternalThreadId"
   * sits fourth.
   */
  public static final String[] COLUMN_NAMES = {
    ID_COLUMN_NAME,
    EXTERNAL_ID_COLUMN_NAME,
    TOPIC_COLUMN_NAME,
    EXTERNAL_THREAD_ID_COLUMN_NAME,
    UPDATED_COLUMN_NAME,
    GROUP_ID_COLUMN_NAME,
    POINT_ID_COLUMN_NAME,
    CHECKSUM_COLUMN_NAME,
    STATUS_COLUMN_NAME };

  /**
   * Slot 4, Updated, is Timestamp.class here and TIMESTAMP in COLUMN_TYPES; every other column but
   * Status is a String stored as VARCHAR.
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
    Status.class };

  public static final JDBCType[] COLUMN_TYPES = {
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.TIMESTAMP,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.CHAR };

  /**
   * These lists use the named index constants, so moving a column only requires changing its
   * constant. A new column still has to be added here by hand.
   */
  public static final int[] PRIMARY_INDEXES = new int[] { ID_INDEX };
  /**
   * Empty because NOT_NULL_INDEXES names all nine columns.
   */
  public static final int[] NULLABLE_INDEXES = new int[] {};
  public static final int[] NOT_NULL_INDEXES = new int[] { ID_INDEX, EXTERNAL_ID_INDEX, TOPIC_INDEX, EXTERNAL_THREAD_ID_INDEX, UPDATED_INDEX, GROUP_ID_INDEX, POINT_ID_INDEX, CHECKSUM_INDEX, STATUS_INDEX };

  /**
   * Positional like the other tables: slots 2 to 5 (Topic, ExternalThreadId, Updated, GroupId) are
   * null as they have no common index, and POINT_ID lands at 6 to match POINT_ID_INDEX.
   */
  public static final IndexDefinition[] COMMON_INDEXES =
      new IndexDefinition[] {
                              IndexDefinition.INTERNAL_ID,
                              IndexDefinition.EXTERNAL_ID,
                              null,
                              null,
                              null,
                              null,
                              IndexDefinition.POINT_ID,
                              IndexDefinition.CHECKSUM,
                              IndexDefinition.STATUS };

  public ConversationRow() {
    // Every slot starts null, so getters return null for any column not yet set.
    super(new Object[TOTAL_COLUMN_COUNT]);
  }

  public void setId(String id) {
    setColumnValue(ID_INDEX, id);
  }

  public String getId() {
    return (String)getGenericColumnValue(ID_INDEX);
  }

  public void setExternalId(String externalId) {
    setColumnValue(EXTERNAL_ID_INDEX, externalId);
  }

  public String getExternalId() {
    return (String)getGenericColumnValue(EXTERNAL_ID_INDEX);
  }

  public void setTopic(String topic) {
    setColumnValue(TOPIC_INDEX, topic);
  }

  public String getTopic() {
    return (String)getGenericColumnValue(TOPIC_INDEX);
  }

  public void setExternalThreadId(String externalThreadId) {
    setColumnValue(EXTERNAL_THREAD_ID_INDEX, externalThreadId);
  }

  public String getExternalThreadId() {
    return (String)getGenericColumnValue(EXTERNAL_THREAD_ID_INDEX);
  }

  public void setUpdated(Timestamp updated) {
    setColumnValue(UPDATED_INDEX, updated);
  }

  public Timestamp getUpdated() {
    // The cast holds only if the slot contains a Timestamp or null; a java.util.Date of another
    // class stored here would make it throw ClassCastException.
    return (Timestamp)getGenericColumnValue(UPDATED_INDEX);
  }

  public void setGroupId(String groupId) {
    setColumnValue(GROUP_ID_INDEX, groupId);
  }

  public String getGroupId() {
    return (String)getGenericColumnValue(GROUP_ID_INDEX);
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
    // Hands out the static array itself, so all ConversationRow instances share one table and a
    // write into it affects every row.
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
  public ConversationRow newInstance() {
    // Returns a new empty row from me(), not a copy of this one.
    return me();
  }

  public String getIdSuffix() {
    return ID_SUFFIX;
  }

  /**
   * Creates a new instance on each call.
   */
  public static ConversationRow me() {
    return new ConversationRow();
  }

}
