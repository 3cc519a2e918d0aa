/*
 * Maps one post attachment to a table row held as a positional array of ten values, and the class
 * can be used wherever AbstractAttachmentRow is expected. Each column has an index constant, and
 * its name, Java class, JDBC type and optional common index sit at that position in parallel
 * static arrays. The typed setters and getters each write or read one slot through the inherited
 * column-value methods, and the metadata getters return the static arrays themselves. The PostId
 * column is the one marked with the reference index definition, and the inline flag reads an empty
 * slot as false.
 */
package com.company.office365.groups.dao.model;

import com.company.office365.outlook.dao.model.AbstractAttachmentRow;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.Objects;

import org.springframework.http.MediaType;

public class PostAttachmentRow extends AbstractRow implements AbstractAttachmentRow {

    private static final long serialVersionUID = -2355496069513121215L;

    public static final int ID_INDEX = 0;
    /**
     * Each index is the previous plus one: ContentId 1, PostId 2, Name 3, ContentType 4, Modified
     * 5, Inline 6, Type 7, ExternalAttachmentId 8 and Size 9, giving TOTAL_COLUMN_COUNT 10. Every
     * per-column array must keep this order.
     */
    public static final int CONTENT_ID_INDEX = ID_INDEX + 1;
    public static final int POST_ID_INDEX = CONTENT_ID_INDEX + 1;
    public static final int NAME_INDEX = POST_ID_INDEX + 1;
    public static final int CONTENT_TYPE_INDEX = NAME_INDEX + 1;
    public static final int MODIFIED_INDEX = CONTENT_TYPE_INDEX + 1;
    public static final int INLINE_INDEX = MODIFIED_INDEX + 1;
    public static final int TYPE_INDEX = INLINE_INDEX + 1;
    public static final int EXTERNAL_ID_INDEX = TYPE_INDEX + 1;
    public static final int SIZE_INDEX = EXTERNAL_ID_INDEX + 1;
    public static final int TOTAL_COLUMN_COUNT = SIZE_INDEX + 1;

    /**
     * Holds the identity mapping 0 through 9, filled by the static block after this allocation
     * because static initializers run in textual order.
     */
    public static final int[] COLUMN_INDEXES = new int[TOTAL_COLUMN_COUNT];

    static {
        for (var idx = 0; idx < TOTAL_COLUMN_COUNT; idx++) {
            COLUMN_INDEXES[idx] = idx;
        }
    }

    public static final String ID_SUFFIX = "GA";

    public static final String TABLE_NAME = "Office365PostAttachments";
    public static final String ID_COLUMN_NAME = "AttachmentId";
    public static final String CONTENT_ID_COLUMN_NAME = "ContentId";
    public static final String POST_ID_COLUMN_NAME = "PostId";
    public static final String NAME_COLUMN_NAME = "Name";
    public static final String CONTENT_TYPE_COLUMN_NAME = "ContentType";
    public static final String MODIFIED_COLUMN_NAME = "Modified";
    public static final String INLINE_COLUMN_NAME = "Inline";
    public static final String TYPE_COLUMN_NAME = "Type";
    public static final String EXTERNAL_ID_COLUMN_NAME = "ExternalAttachmentId";
    public static final String SIZE_COLUMN_NAME = "Size";

    public static final String[] COLUMN_NAMES = {
            ID_COLUMN_NAME,
            CONTENT_ID_COLUMN_NAME,
            POST_ID_COLUMN_NAME,
            NAME_COLUMN_NAME,
            CONTENT_TYPE_COLUMN_NAME,
            MODIFIED_COLUMN_NAME,
            INLINE_COLUMN_NAME,
            TYPE_COLUMN_NAME,
            EXTERNAL_ID_COLUMN_NAME,
            SIZE_COLUMN_NAME
    };

    /**
     * Position 4 holds a Spring MediaType object while COLUMN_TYPES declares it VARCHAR. Inline is
     * listed as primitive boolean although setInline takes a Boolean, and Size is a Long stored as
     * BIGINT.
     */
    public static final Class<?>[] COLUMN_CLASSES = {
            String.class,
            String.class,
            String.class,
            String.class,
            MediaType.class,
            Timestamp.class,
            boolean.class,
            String.class,
            String.class,
            Long.class
    };

    public static final JDBCType[] COLUMN_TYPES = {
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.TIMESTAMP,
            JDBCType.BOOLEAN,
            JDBCType.VARCHAR,
            JDBCType.VARCHAR,
            JDBCType.BIGINT
    };

    public static final int[] PRIMARY_INDEXES = {ID_INDEX};
    /**
     * Empty, and NOT_NULL_INDEXES lists all ten positions, Inline and Size included.
     */
    public static final int[] NULLABLE_INDEXES = new int[0];
    public static final int[] NOT_NULL_INDEXES = new int[]{ID_INDEX, CONTENT_ID_INDEX, POST_ID_INDEX, NAME_INDEX,
            CONTENT_TYPE_INDEX, MODIFIED_INDEX, INLINE_INDEX, TYPE_INDEX, EXTERNAL_ID_INDEX, SIZE_INDEX};

    /**
     * Only positions 0, 2 and 8 carry definitions: internal id on AttachmentId, reference internal
     * id on PostId and external id on ExternalAttachmentId. Unlike PlanRow and PostRow, position 1
     * here is ContentId and has none.
     */
    public static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID,
            null, IndexDefinition.REFERENCE_INTERNAL_ID, null, null,
            null, null, null, IndexDefinition.EXTERNAL_ID, null};

    /**
     * Gives the base a fresh array of ten slots, all null until set.
     */
    public PostAttachmentRow() {
        super(new Object[TOTAL_COLUMN_COUNT]);
    }

    public void setId(String id) {
        setColumnValue(ID_INDEX, id);
    }

    public String getId() {
        return (String) getGenericColumnValue(ID_INDEX);
    }

    public void setContentId(String contentId) {
        setColumnValue(CONTENT_ID_INDEX, contentId);
    }

    public String getContentId() {
        return (String) getGenericColumnValue(CONTENT_ID_INDEX);
    }

    public void setPostId(String postId) {
        setColumnValue(POST_ID_INDEX, postId);
    }

    public String getPostId() {
        return (String) getGenericColumnValue(POST_ID_INDEX);
    }

    public void setName(String name) {
        setColumnValue(NAME_INDEX, name);
    }

    public String getName() {
        return (String) getGenericColumnValue(NAME_INDEX);
    }

    public void setContentType(MediaType contentType) {
        setColumnValue(CONTENT_TYPE_INDEX, contentType);
    }

    public MediaType getContentType() {
        return (MediaType) getGenericColumnValue(CONTENT_TYPE_INDEX);
    }

    public void setModified(Timestamp modified) {
        setColumnValue(MODIFIED_INDEX, modified);
    }

    public Timestamp getModified() {
        return (Timestamp) getGenericColumnValue(MODIFIED_INDEX);
    }

    /**
     * A null argument leaves the slot null, which isInline reads as false.
     */
    public void setInline(Boolean inline) {
        setColumnValue(INLINE_INDEX, inline);
    }

    /**
     * Guards against unboxing a null. For a row from the no-arg constructor where setInline was
     * never called, value is null and the method returns false instead of throwing
     * NullPointerException.
     */
    public boolean isInline() {
        Object value = getGenericColumnValue(INLINE_INDEX);
        return Objects.nonNull(value) && (Boolean) value;
    }

    public void setType(String type) {
        setColumnValue(TYPE_INDEX, type);
    }

    public String getType() {
        return (String) getGenericColumnValue(TYPE_INDEX);
    }

    public void setExternalId(String externalId) {
        setColumnValue(EXTERNAL_ID_INDEX, externalId);
    }

    public String getExternalId() {
        return (String) getGenericColumnValue(EXTERNAL_ID_INDEX);
    }

    public void setSize(Long size) {
        setColumnValue(SIZE_INDEX, size);
    }

    /**
     * Unlike isInline, this returns the boxed Long, so an unset size comes back as null.
     */
    public Long getSize() {
        return (Long) getGenericColumnValue(SIZE_INDEX);
    }

    /**
     * Returns the shared static array directly, so changes to its contents affect every
     * PostAttachmentRow.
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
     * Creates a new empty row via me(); no values of this row are copied.
     */
    @Override
    public PostAttachmentRow newInstance() {
        return me();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }

    public static PostAttachmentRow me() {
        return new PostAttachmentRow();
    }

}
