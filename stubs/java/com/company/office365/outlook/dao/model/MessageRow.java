// Stand-in for the sibling Outlook module's mail message row (table OutlookMessages).
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.office365.outlook.gate.model.item.Importance;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * Column 20 is the point id and 22 the status, the positions the Groups module filters on.
 */
public class MessageRow extends SchemaRow {

    private static final long serialVersionUID = 1733962480563387624L;

    public static final Schema SCHEMA = new Schema("OutlookMessages", "OM",
            "MessageId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalMessageId", String.class, IndexDefinition.EXTERNAL_ID,
            "FolderId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Subject", String.class, null,
            "SenderName", String.class, null,
            "SenderAddress", String.class, null,
            "Received", Timestamp.class, null,
            "Created", Timestamp.class, null,
            "Modified", Timestamp.class, null,
            "HasAttachment", boolean.class, null,
            "Importance", Importance.class, null,
            "Size", Long.class, null,
            "InternetMessageId", String.class, null,
            "ChangeKey", String.class, null,
            "ConversationId", String.class, null,
            "ItemClass", String.class, null,
            "IsRead", boolean.class, null,
            "IsDraft", boolean.class, null,
            "Sent", Timestamp.class, null,
            "ImmutableId", String.class, null,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public MessageRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public MessageRow newInstance() {
        return new MessageRow();
    }

    public String getId() {
        return (String) getGenericColumnValue(0);
    }

    public void setId(String id) {
        setColumnValue(0, id);
    }

    public void setExternalId(String externalId) {
        setColumnValue(1, externalId);
    }

    public String getFolderId() {
        return (String) getGenericColumnValue(2);
    }

    public void setFolderId(String folderId) {
        setColumnValue(2, folderId);
    }

    public String getSubject() {
        return (String) getGenericColumnValue(3);
    }

    public void setSubject(String subject) {
        setColumnValue(3, subject);
    }

    public String getSenderName() {
        return (String) getGenericColumnValue(4);
    }

    public void setSenderName(String senderName) {
        setColumnValue(4, senderName);
    }

    public String getSenderAddress() {
        return (String) getGenericColumnValue(5);
    }

    public void setSenderAddress(String senderAddress) {
        setColumnValue(5, senderAddress);
    }

    public Timestamp getReceived() {
        return (Timestamp) getGenericColumnValue(6);
    }

    public void setReceived(Timestamp received) {
        setColumnValue(6, received);
    }

    /**
     * False when no value was set.
     */
    public boolean hasAttachment() {
        return Objects.equals(Boolean.TRUE, getGenericColumnValue(9));
    }

    public Importance getImportance() {
        return (Importance) getGenericColumnValue(10);
    }

    public String getPointId() {
        return (String) getGenericColumnValue(20);
    }

    public void setPointId(String pointId) {
        setColumnValue(20, pointId);
    }

    public void setStatus(Status status) {
        setColumnValue(22, status);
    }
}
