/*
 * Maps one group post to a table row held as a positional array of nineteen values. The columns
 * cover identity, subject, sender, timing, the attachment flag, importance, size, threading ids,
 * and the point, checksum and status columns. Each column has an index constant, and its name,
 * Java class, JDBC type and optional common index sit at that position in parallel static arrays,
 * so the constants and all four arrays must change together. The typed setters and getters each
 * write or read one slot through the inherited column-value methods, and the metadata getters
 * return the static arrays themselves. Rows start empty from newInstance or me, and the layout
 * declares all nineteen columns not null.
 */
package com.company.office365.groups.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.office365.outlook.gate.model.item.Importance;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.Objects;

public class PostRow extends AbstractRow {

    private static final long serialVersionUID = -536338323516130440L;

    /**
     * These indexes are written as literals 0 to 18 rather than chained, so adding a column means
     * renumbering by hand and keeping the values contiguous. TOTAL_COLUMN_COUNT is 19, one past
     * STATUS_INDEX.
     */
    public static final int ID_INDEX = 0;
    public static final int EXTERNAL_ID_INDEX = 1;
    public static final int SUBJECT_INDEX = 2;
    public static final int IMMUTABLE_ID_INDEX = 3;
    public static final int SENDER_NAME_INDEX = 4;
    public static final int SENDER_ADDRESS_INDEX = 5;
    public static final int CHANGE_KEY_INDEX = 6;
    public static final int CREATED_INDEX = 7;
    public static final int MODIFIED_INDEX = 8;
    public static final int RECEIVED_INDEX = 9;
    public static final int HAS_ATTACHMENT_INDEX = 10;
    public static final int IMPORTANCE_INDEX = 11;
    public static final int SIZE_INDEX = 12;
    public static final int INTERNET_MESSAGE_ID_INDEX = 13;
    public static final int IN_REPLY_TO_INDEX = 14;
    public static final int CONVERSATION_ID_INDEX = 15;
    public static final int POINT_ID_INDEX = 16;
    public static final int CHECKSUM_INDEX = 17;
    public static final int STATUS_INDEX = 18;
    public static final int TOTAL_COLUMN_COUNT = STATUS_INDEX + 1;

    /**
     * Holds the identity mapping 0 through 18, filled by the static block after this allocation
     * because static initializers run in textual order.
     */
    public static final int[] COLUMN_INDEXES = new int[TOTAL_COLUMN_COUNT];

    static {
        for (var idx = 0; idx < TOTAL_COLUMN_COUNT; idx++) {
            COLUMN_INDEXES[idx] = idx;
        }
    }

    /**
     * getIdSuffix returns this constant for every PostRow; PlanRow uses "OP" and PostAttachmentRow
     * uses "GA".
     */
    public static final String ID_SUFFIX = "GP";

    public static final String TABLE_NAME = "Office365Posts";
    public static final String ID_COLUMN_NAME = "PostId";
    public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalPostId";
    public static final String SUBJECT_COLUMN_NAME = "Subject";
    public static final String IMMUTABLE_ID_COLUMN_NAME = "ImmutableId";
    public static final String SENDER_NAME_COLUMN_NAME = "SenderName";
    public static final String SENDER_ADDRESS_COLUMN_NAME = "SenderAddress";
    public static final String CHANGE_KEY_COLUMN_NAME = "ChangeKey";
    public static final String CREATED_COLUMN_NAME = "Created";
    public static final String MODIFIED_COLUMN_NAME = "Modified";
    public static final String RECEIVED_COLUMN_NAME = "Received";
    public static final String HAS_ATTACHMENT_COLUMN_NAME = "HasAttachment";
    public static final String IMPORTANCE_COLUMN_NAME = "Importance";
    public static final String SIZE_COLUMN_NAME = "Size";
    public static final String INTERNET_MESSAGE_ID_COLUMN_NAME = "InternetMessageId";
    public static final String IN_REPLY_TO_COLUMN_NAME = "InReplyTo";
    public static final String CONVERSATION_ID_COLUMN_NAME = "ConversationId";
    public static final String POINT_ID_COLUMN_NAME = "PointId";
    public static final String CHECKSUM_COLUMN_NAME = "Checksum";
    public static final String STATUS_COLUMN_NAME = "Status";

    /**
     * Names must follow index order; for example, COLUMN_NAMES[IMPORTANCE_INDEX] is "Importance"
     * at position 11.
     */
    public static final String[] COLUMN_NAMES = {
            ID_COLUMN_NAME,
            EXTERNAL_ID_COLUMN_NAME,
            SUBJECT_COLUMN_NAME,
            IMMUTABLE_ID_COLUMN_NAME,
            SENDER_NAME_COLUMN_NAME,
            SENDER_ADDRESS_COLUMN_NAME,
            CHANGE_KEY_COLUMN_NAME,
            CREATED_COLUMN_NAME,
            MODIFIED_COLUMN_NAME,
            RECEIVED_COLUMN_NAME,
            HAS_ATTACHMENT_COLUMN_NAME,
            IMPORTANCE_COLUMN_NAME,
            SIZE_COLUMN_NAME,
            INTERNET_MESSAGE_ID_COLUMN_NAME,
            IN_REPLY_TO_COLUMN_NAME,
            CONVERSATION_ID_COLUMN_NAME,
            POINT_ID_COLUMN_NAME,
            CHECKSUM_COLUMN_NAME,
            STATUS_COLUMN_NAME
    };

    /**
     * The three Timestamp columns sit at 7, 8 and 9. HasAttachment at 10 is listed as primitive
     * boolean though its setter takes a Boolean, and Importance at 11 keeps its own type in the
     * row.
     */
    public static final Class<?>[] COLUMN_CLASSES = {
            String.class,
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
            Importance.class,
            Long.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            Status.class
    };

    /**
     * Same order as COLUMN_CLASSES. Importance at 11 is declared VARCHAR, Size at 12 is the only
     * BIGINT, and Status at 18 is the only CHAR.
     */
    public static final JDBCType[] COLUMN_TYPES = {
            JDBCType.VARCHAR,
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
            JDBCType.VARCHAR,
            JDBCType.BIGINT,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.CHAR
    };

    public static final int[] PRIMARY_INDEXES = {ID_INDEX};
    /**
     * Empty, and NOT_NULL_INDEXES names all nineteen positions, InReplyTo and ConversationId
     * included.
     */
    public static final int[] NULLABLE_INDEXES = new int[0];
    public static final int[] NOT_NULL_INDEXES = {ID_INDEX, EXTERNAL_ID_INDEX, SUBJECT_INDEX, IMMUTABLE_ID_INDEX,
            SENDER_NAME_INDEX, SENDER_ADDRESS_INDEX, CHANGE_KEY_INDEX, CREATED_INDEX, MODIFIED_INDEX, RECEIVED_INDEX,
            HAS_ATTACHMENT_INDEX, IMPORTANCE_INDEX, SIZE_INDEX, INTERNET_MESSAGE_ID_INDEX, IN_REPLY_TO_INDEX,
            CONVERSATION_ID_INDEX, POINT_ID_INDEX, CHECKSUM_INDEX, STATUS_INDEX};

    /**
     * Definitions sit at 0, 1, 16, 17 and 18, with fourteen nulls between them. The array must
     * stay nineteen entries long so each entry lines up with its column.
     */
    public static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID, IndexDefinition.EXTERNAL_ID,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, IndexDefinition.POINT_ID, IndexDefinition.CHECKSUM, IndexDefinition.STATUS};

    /**
     * Gives the base a fresh array of nineteen slots, all null until the setters run.
     */
    public PostRow() {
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

    public void setSubject(String subject) {
        setColumnValue(SUBJECT_INDEX, subject);
    }

    public String getSubject() {
        return (String) getGenericColumnValue(SUBJECT_INDEX);
    }

    public void setImmutableId(String immutableId) {
        setColumnValue(IMMUTABLE_ID_INDEX, immutableId);
    }

    public String getImmutableId() {
        return (String) getGenericColumnValue(IMMUTABLE_ID_INDEX);
    }

    public void setSenderName(String senderName) {
        setColumnValue(SENDER_NAME_INDEX, senderName);
    }

    public String getSenderName() {
        return (String) getGenericColumnValue(SENDER_NAME_INDEX);
    }

    public void setSenderAddress(String senderAddress) {
        setColumnValue(SENDER_ADDRESS_INDEX, senderAddress);
    }

    public String getSenderAddress() {
        return (String) getGenericColumnValue(SENDER_ADDRESS_INDEX);
    }

    public void setChangeKey(String changeKey) {
        setColumnValue(CHANGE_KEY_INDEX, changeKey);
    }

    public String getChangeKey() {
        return (String) getGenericColumnValue(CHANGE_KEY_INDEX);
    }

    public void setCreated(Timestamp created) {
        setColumnValue(CREATED_INDEX, created);
    }

    public Timestamp getCreated() {
        return (Timestamp) getGenericColumnValue(CREATED_INDEX);
    }

    public void setModified(Timestamp modified) {
        setColumnValue(MODIFIED_INDEX, modified);
    }

    public Timestamp getModified() {
        return (Timestamp) getGenericColumnValue(MODIFIED_INDEX);
    }

    public void setReceived(Timestamp received) {
        setColumnValue(RECEIVED_INDEX, received);
    }

    public Timestamp getReceived() {
        return (Timestamp) getGenericColumnValue(RECEIVED_INDEX);
    }

    /**
     * A null argument leaves the slot null, which hasAttachment reads as false.
     */
    public void setHasAttachment(Boolean hasAttachment) {
        setColumnValue(HAS_ATTACHMENT_INDEX, hasAttachment);
    }

    /**
     * Returns false for a null slot instead of failing on unboxing. For example, a row from the
     * no-arg constructor with no setHasAttachment call returns false.
     */
    public boolean hasAttachment() {
        Object value = getGenericColumnValue(HAS_ATTACHMENT_INDEX);
        return Objects.nonNull(value) && (Boolean) value;
    }

    public void setImportance(Importance importance) {
        setColumnValue(IMPORTANCE_INDEX, importance);
    }

    public Importance getImportance() {
        return (Importance) getGenericColumnValue(IMPORTANCE_INDEX);
    }

    public void setSize(Long size) {
        setColumnValue(SIZE_INDEX, size);
    }

    /**
     * Returns the boxed Long, so an unset size comes back as null, and unboxing it at a call site
     * would then throw.
     */
    public Long getSize() {
        return (Long) getGenericColumnValue(SIZE_INDEX);
    }

    public void setInternetMessageId(String internetMessageId) {
        setColumnValue(INTERNET_MESSAGE_ID_INDEX, internetMessageId);
    }

    public String getInternetMessageId() {
        return (String) getGenericColumnValue(INTERNET_MESSAGE_ID_INDEX);
    }

    public void setInReplyTo(String inReplyTo) {
        setColumnValue(IN_REPLY_TO_INDEX, inReplyTo);
    }

    public String getInReplyTo() {
        return (String) getGenericColumnValue(IN_REPLY_TO_INDEX);
    }

    public void setConversationId(String conversationId) {
        setColumnValue(CONVERSATION_ID_INDEX, conversationId);
    }

    public String getConversationId() {
        return (String) getGenericColumnValue(CONVERSATION_ID_INDEX);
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
     * seen by every PostRow.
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
    public PostRow newInstance() {
        return me();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }

    /**
     * The static factory behind newInstance; each call builds a separate empty row.
     */
    public static PostRow me() {
        return new PostRow();
    }

}
