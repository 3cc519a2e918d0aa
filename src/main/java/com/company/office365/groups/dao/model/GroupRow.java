/*
 * Describes one group record as a row of eighteen columns addressed by position, mixing String,
 * Timestamp, boolean and Status values. Parallel static arrays give each position its name, Java
 * class, JDBC type, key and nullability membership and common index, with slot i describing the
 * column whose index constant is i. Typed accessors read and write the row's Object array at those
 * positions; the two flag getters are the only ones shown that do more than cast, turning an unset
 * value into false. The overriding getters expose the shared tables.
 */
package com.company.office365.groups.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.Objects;

public class GroupRow extends AbstractRow {

  private static final long serialVersionUID = -1397774743352588773L;

  /**
   * Positions 0 to 17 must stay contiguous and below TOTAL_COLUMN_COUNT, which sizes the backing
   * array; every array below is ordered by them.
   */
  public static final int ID_INDEX = 0;
  public static final int EXTERNAL_ID_INDEX = 1;
  public static final int DISPLAY_NAME_INDEX = 2;
  public static final int DESCRIPTION_INDEX = 3;
  public static final int MAIL_INDEX = 4;
  public static final int ORGANIZATION_ID_INDEX = 5;
  public static final int CREATED_INDEX = 6;
  public static final int MODIFIED_INDEX = 7;
  public static final int EXPIRED_INDEX = 8;
  public static final int MAIL_ENABLED_INDEX = 9;
  public static final int SECURITY_ENABLED_INDEX = 10;
  public static final int THEME_INDEX = 11;
  public static final int VISIBILITY_INDEX = 12;
  public static final int TYPES_INDEX = 13;
  public static final int CREATION_OPTIONS_INDEX = 14;
  public static final int POINT_ID_INDEX = 15;
  public static final int CHECKSUM_INDEX = 16;
  public static final int STATUS_INDEX = 17;
  public static final int TOTAL_COLUMN_COUNT = 18;

  /**
   * Spelled out by hand from 0 to 17, so it must be lengthened along with TOTAL_COLUMN_COUNT.
   */
  public static final int[] COLUMN_INDEXES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };

  public static final String ID_SUFFIX = "GG";

  public static final String TABLE_NAME = "Office365Groups";
  public static final String ID_COLUMN_NAME = "GroupId";
  public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalGroupId";
  public static final String DISPLAY_NAME_COLUMN_NAME = "DisplayName";
  public static final String DESCRIPTION_COLUMN_NAME = "Description";
  public static final String MAIL_COLUMN_NAME = "Mail";
  public static final String ORGANIZATION_ID_COLUMN_NAME = "OrganizationId";
  public static final String CREATED_COLUMN_NAME = "Created";
  public static final String MODIFIED_COLUMN_NAME = "Modified";
  public static final String EXPIRED_COLUMN_NAME = "Expired";
  public static final String MAIL_ENABLED_COLUMN_NAME = "MailEnabled";
  public static final String SECURITY_ENABLED_COLUMN_NAME = "SecurityEnabled";
  public static final String THEME_COLUMN_NAME = "Theme";
  public static final String VISIBILITY_COLUMN_NAME = "Visibility";
  public static final String TYPES_COLUMN_NAME = "Types";
  public static final String CREATION_OPTIONS_COLUMN_NAME = "CreationOptions";
  public static final String POINT_ID_COLUMN_NAME = "PointId";
  public static final String CHECKSUM_COLUMN_NAME = "Checksum";
  public static final String STATUS_COLUMN_NAME = "Status";

  /**
   * Ordered by the index constants: position 9 is "MailEnabled" and position 10 "SecurityEnabled",
   * matching the boolean slots in COLUMN_CLASSES and COLUMN_TYPES.
   */
  public static final String[] COLUMN_NAMES = {
    ID_COLUMN_NAME,
    EXTERNAL_ID_COLUMN_NAME,
    DISPLAY_NAME_COLUMN_NAME,
    DESCRIPTION_COLUMN_NAME,
    MAIL_COLUMN_NAME,
    ORGANIZATION_ID_COLUMN_NAME,
    CREATED_COLUMN_NAME,
    MODIFIED_COLUMN_NAME,
    EXPIRED_COLUMN_NAME,
    MAIL_ENABLED_COLUMN_NAME,
    SECURITY_ENABLED_COLUMN_NAME,
    THEME_COLUMN_NAME,
    VISIBILITY_COLUMN_NAME,
    TYPES_COLUMN_NAME,
    CREATION_OPTIONS_COLUMN_NAME,
    POINT_ID_COLUMN_NAME,
    CHECKSUM_COLUMN_NAME,
    STATUS_COLUMN_NAME };

  /**
   * Slots 6 to 8 (Created, Modified, Expired) are Timestamp, slots 9 and 10 are the primitive
   * boolean class, and slot 17 is Status; the rest are String.
   */
  public static final Class<?>[] COLUMN_CLASSES = {
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    Timestamp.class,
    Timestamp.class,
    Timestamp.class,
    boolean.class,
    boolean.class,
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    String.class,
    Status.class };

  /**
   * Must line up with COLUMN_CLASSES: TIMESTAMP at 6 to 8, BOOLEAN at 9 and 10, CHAR for Status at
   * 17, VARCHAR elsewhere.
   */
  public static final JDBCType[] COLUMN_TYPES = {
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.TIMESTAMP,
    JDBCType.TIMESTAMP,
    JDBCType.TIMESTAMP,
    JDBCType.BOOLEAN,
    JDBCType.BOOLEAN,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.VARCHAR,
    JDBCType.CHAR };

  /**
   * GroupId alone is the primary key; NULLABLE_INDEXES is empty since NOT_NULL_INDEXES lists all
   * eighteen positions.
   */
  public static final int[] PRIMARY_INDEXES = new int[] { 0 };
  public static final int[] NULLABLE_INDEXES = new int[] {};
  public static final int[] NOT_NULL_INDEXES = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };

  /**
   * Eighteen entries, one per column: INTERNAL_ID and EXTERNAL_ID at 0 and 1, thirteen nulls for
   * positions 2 to 14 that have no common index, then POINT_ID, CHECKSUM and STATUS at 15 to 17.
   */
  public static final IndexDefinition[] COMMON_INDEXES =
      new IndexDefinition[] {
                              IndexDefinition.INTERNAL_ID,
                              IndexDefinition.EXTERNAL_ID,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              IndexDefinition.POINT_ID,
                              IndexDefinition.CHECKSUM,
                              IndexDefinition.STATUS };

  public GroupRow() {
    // The backing array has TOTAL_COLUMN_COUNT slots, all null until set.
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

  public void setDisplayName(String displayName) {
    setColumnValue(DISPLAY_NAME_INDEX, displayName);
  }

  public String getDisplayName() {
    return (String)getGenericColumnValue(DISPLAY_NAME_INDEX);
  }

  public void setDescription(String description) {
    setColumnValue(DESCRIPTION_INDEX, description);
  }

  public String getDescription() {
    return (String)getGenericColumnValue(DESCRIPTION_INDEX);
  }

  public void setMail(String mail) {
    setColumnValue(MAIL_INDEX, mail);
  }

  public String getMail() {
    return (String)getGenericColumnValue(MAIL_INDEX);
  }

  public void setOrganizationId(String organizationId) {
    setColumnValue(ORGANIZATION_ID_INDEX, organizationId);
  }

  public String getOrganizationId() {
    return (String)getGenericColumnValue(ORGANIZATION_ID_INDEX);
  }

  public void setCreated(Timestamp created) {
    setColumnValue(CREATED_INDEX, created);
  }

  public Timestamp getCreated() {
    // Works only if the slot holds a Timestamp or null; any other value makes the cast throw
    // ClassCastException.
    return (Timestamp)getGenericColumnValue(CREATED_INDEX);
  }

  public void setModified(Timestamp modified) {
    setColumnValue(MODIFIED_INDEX, modified);
  }

  public Timestamp getModified() {
    return (Timestamp)getGenericColumnValue(MODIFIED_INDEX);
  }

  public void setExpired(Timestamp expired) {
    setColumnValue(EXPIRED_INDEX, expired);
  }

  public Timestamp getExpired() {
    return (Timestamp)getGenericColumnValue(EXPIRED_INDEX);
  }

  /**
   * Takes the boxed Boolean, so null can be stored even though the column is listed as not null.
   */
  public void setMailEnabled(Boolean mailEnabled) {
    setColumnValue(MAIL_ENABLED_INDEX, mailEnabled);
  }

  public boolean isMailEnabled() {
    // Reads the raw slot first so that null can be caught before unboxing; casting null straight
    // to boolean would throw NullPointerException.
    Object value = getGenericColumnValue(MAIL_ENABLED_INDEX);
    // Unset maps to false: a fresh row gives false, and after setMailEnabled(true) the stored
    // Boolean unboxes to true; a non-Boolean value in the slot would throw ClassCastException.
    return Objects.nonNull(value) ? (boolean) value : false;
  }

  public void setSecurityEnabled(Boolean securityEnabled) {
    setColumnValue(SECURITY_ENABLED_INDEX, securityEnabled);
  }

  public boolean isSecurityEnabled() {
    // Applies the same null-to-false rule as isMailEnabled, so an unset flag reads as false rather
    // than failing.
    Object value = getGenericColumnValue(SECURITY_ENABLED_INDEX);
    return Objects.nonNull(value) ? (boolean) value : false;
  }

  public void setTheme(String theme) {
    setColumnValue(THEME_INDEX, theme);
  }

  public String getTheme() {
    return (String)getGenericColumnValue(THEME_INDEX);
  }

  public void setVisibility(String visibility) {
    setColumnValue(VISIBILITY_INDEX, visibility);
  }

  public String getVisibility() {
    return (String)getGenericColumnValue(VISIBILITY_INDEX);
  }

  public void setTypes(String types) {
    setColumnValue(TYPES_INDEX, types);
  }

  public String getTypes() {
    return (String)getGenericColumnValue(TYPES_INDEX);
  }

  public void setCreationOptions(String creationOptions) {
    setColumnValue(CREATION_OPTIONS_INDEX, creationOptions);
  }

  public String getCreationOptions() {
    return (String)getGenericColumnValue(CREATION_OPTIONS_INDEX);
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
    // Returns the static array itself, shared by every GroupRow, so a write into it changes the
    // table for all rows.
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
  public GroupRow newInstance() {
    // Gives a new empty row from me(), not a copy of this row's values.
    return me();
  }

  public String getIdSuffix() {
    return ID_SUFFIX;
  }

  /**
   * Builds a new GroupRow on each call; nothing is cached or shared.
   */
  public static GroupRow me() {
    return new GroupRow();
  }

}
