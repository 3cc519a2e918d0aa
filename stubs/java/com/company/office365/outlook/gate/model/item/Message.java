// Stand-in for the sibling Outlook module's Graph mail message (also the stored form of a group post).
package com.company.office365.outlook.gate.model.item;

import com.company.office365.outlook.gate.model.item.extendedproperty.ExtendedProperty;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Recipient and category lists start empty, so readers can iterate them without a null check.
 */
public class Message extends BaseResponse {

    private static final long serialVersionUID = 8312057410263598172L;

    private String changeKey;
    private String subject;
    private Body body;
    private Contact from;
    private Contact sender;
    private List<Contact> toRecipients = new ArrayList<>();
    private List<Contact> ccRecipients = new ArrayList<>();
    private List<Contact> bccRecipients = new ArrayList<>();
    private List<String> categories = new ArrayList<>();
    private Boolean hasAttachments;
    private Importance importance;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp createdDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp lastModifiedDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp receivedDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp sentDateTime;
    private String internetMessageId;
    private String inReplyTo;
    private String immutableId;
    private List<ExtendedProperty> singleValueExtendedProperties;
    @JsonProperty("isDraft")
    private Boolean draft;
    @JsonProperty("isRead")
    private Boolean read;
    @JsonProperty("isReadReceiptRequested")
    private Boolean readReceiptRequested;
    @JsonProperty("isDeliveryReceiptRequested")
    private Boolean deliveryReceiptRequested;

    public String getChangeKey() {
        return changeKey;
    }

    public String getSubject() {
        return subject;
    }

    public Body getBody() {
        return body;
    }

    public Contact getFrom() {
        return from;
    }

    public Contact getSender() {
        return sender;
    }

    public List<Contact> getToRecipients() {
        return toRecipients;
    }

    public List<Contact> getCcRecipients() {
        return ccRecipients;
    }

    public List<Contact> getBccRecipients() {
        return bccRecipients;
    }

    public List<String> getCategories() {
        return categories;
    }

    public Boolean getHasAttachments() {
        return hasAttachments;
    }

    public Importance getImportance() {
        return importance;
    }

    public Timestamp getCreatedDateTime() {
        return createdDateTime;
    }

    public Timestamp getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public Timestamp getReceivedDateTime() {
        return receivedDateTime;
    }

    public Timestamp getSentDateTime() {
        return sentDateTime;
    }

    public String getInternetMessageId() {
        return internetMessageId;
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    public String getImmutableId() {
        return immutableId;
    }

    public List<ExtendedProperty> getSingleValueExtendedProperties() {
        return singleValueExtendedProperties;
    }

    public Boolean getDraft() {
        return draft;
    }

    public Boolean getRead() {
        return read;
    }

    public Boolean getReadReceiptRequested() {
        return readReceiptRequested;
    }

    public Boolean getDeliveryReceiptRequested() {
        return deliveryReceiptRequested;
    }
}
