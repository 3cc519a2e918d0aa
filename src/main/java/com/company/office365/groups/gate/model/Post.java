/*
 * Holds one group post as a plain bean: each getter returns the stored reference and each setter
 * replaces it, with no checks, copies or derived values. The recipient and category lists start as
 * empty ArrayLists, while every other field, the extended properties included, stays null until it
 * is set. Jackson's JsonFormat fixes the text form of the three date fields, and the serial
 * version id ties any Java-serialized form to this class.
 */
package com.company.office365.groups.gate.model;

import com.company.office365.outlook.gate.model.item.BaseResponse;
import com.company.office365.outlook.gate.model.item.Body;
import com.company.office365.outlook.gate.model.item.Contact;
import com.company.office365.outlook.gate.model.item.Importance;
import com.company.office365.outlook.gate.model.item.extendedproperty.ExtendedProperty;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Group post as the Graph API returns it, stored as the post blob of backups made before group
 * backup moved to EWS. The id is the inherited one.
 */
public class Post extends BaseResponse {

    /**
     * Java serialization compares this value when reading, so changing it makes forms written with
     * the old value fail to load.
     */
    private static final long serialVersionUID = 3121556087413398724L;

    private String changeKey;
    private Body body;
    private Contact from;
    private Contact sender;
    /**
     * Graph posts carry no recipient lists; they start empty so readers can iterate them
     * without a null check.
     */
    private List<Contact> toRecipients = new ArrayList<>();
    /**
     * Cc and Bcc start empty for the same reason as the To list.
     */
    private List<Contact> ccRecipients = new ArrayList<>();
    private List<Contact> bccRecipients = new ArrayList<>();
    /**
     * Categories also start as an empty list rather than null.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * A Boolean rather than a boolean, so an unset flag stays null instead of reading as false.
     */
    private Boolean hasAttachments;
    private Importance importance;
    /**
     * Same format as the group's timestamps: no zone or fraction in the pattern.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp createdDateTime;
    /**
     * Same pattern as createdDateTime: only the fields from year to seconds take part, with no
     * fraction or zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp lastModifiedDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp receivedDateTime;
    /**
     * Unlike the lists above, this one has no default and is null until set.
     */
    private List<ExtendedProperty> singleValueExtendedProperties;

    public String getChangeKey() {
        return changeKey;
    }

    public void setChangeKey(String changeKey) {
        this.changeKey = changeKey;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Contact getFrom() {
        return from;
    }

    public void setFrom(Contact from) {
        this.from = from;
    }

    public Contact getSender() {
        return sender;
    }

    public void setSender(Contact sender) {
        this.sender = sender;
    }

    public List<Contact> getToRecipients() {
        return toRecipients;
    }

    /**
     * Replaces the list reference, so passing null removes the empty default and readers need a
     * null check again.
     */
    public void setToRecipients(List<Contact> toRecipients) {
        this.toRecipients = toRecipients;
    }

    public List<Contact> getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(List<Contact> ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public List<Contact> getBccRecipients() {
        return bccRecipients;
    }

    public void setBccRecipients(List<Contact> bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * May return null, and unboxing the result straight into a boolean would then throw
     * NullPointerException.
     */
    public Boolean getHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(Boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public Importance getImportance() {
        return importance;
    }

    public void setImportance(Importance importance) {
        this.importance = importance;
    }

    /**
     * Returns the stored Timestamp object, which is mutable, so changing it also changes this
     * post.
     */
    public Timestamp getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Timestamp createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public Timestamp getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Timestamp lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public Timestamp getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(Timestamp receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    /**
     * Null when never set, unlike the recipient lists.
     */
    public List<ExtendedProperty> getSingleValueExtendedProperties() {
        return singleValueExtendedProperties;
    }

    public void setSingleValueExtendedProperties(List<ExtendedProperty> singleValueExtendedProperties) {
        this.singleValueExtendedProperties = singleValueExtendedProperties;
    }
}
