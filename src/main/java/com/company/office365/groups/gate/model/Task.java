/*
 * Task record mapped by Jackson. The title is stored as the BaseResponse label, and planId and
 * bucketId are held as plain strings. The four timestamps share one pattern, and counts and
 * percentages are nullable Integers. Two maps keyed by string carry applied categories and
 * Assigment entries. Getters hand back the stored objects, not copies.
 */
package com.company.office365.groups.gate.model;

import com.company.office365.outlook.gate.model.item.BaseResponse;
import com.company.office365.outlook.gate.model.item.Identity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;
import java.util.Map;

public class Task extends BaseResponse {

    private static final long serialVersionUID = 981030449334093894L;

    /**
     * Nothing here checks that these ids exist or that the bucket's planId matches this task's
     * planId.
     */
    private String planId;
    private String bucketId;
    private String orderHint;
    private String assigneePriority;
    /**
     * Boxed and unchecked: the setter takes null, negatives or values above 100 as given.
     */
    private Integer percentComplete;
    /**
     * All four Task timestamps use this pattern; written values carry no zone offset and no
     * fraction of a second.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp createdDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp startDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp dueDateTime;
    /**
     * Null when the payload lacks it, which is not the same as false.
     */
    private Boolean hasDescription;
    private String previewType;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp completedDateTime;
    /**
     * These counts are Integer; unboxing a null one to int throws NullPointerException.
     */
    private Integer referenceCount;
    private Integer checklistItemCount;
    private Integer activeChecklistItemCount;
    private String conversationThreadId;
    private Identity createdBy;

    /**
     * Each key maps to a Boolean that may itself be null; the map stays null when the property is
     * absent.
     */
    private Map<String, Boolean> appliedCategories;
    /**
     * Values are Assigment objects keyed by string; an empty JSON object yields an empty map, and
     * an absent one leaves null.
     */
    private Map<String, Assigment> assignments;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * No title field: getTitle reads and setTitle writes the inherited label.
     */
    public String getTitle() {
        return super.getLabel();
    }

    public void setTitle(String title) {
        super.setLabel(title);
    }

    public String getOrderHint() {
        return orderHint;
    }

    public void setOrderHint(String orderHint) {
        this.orderHint = orderHint;
    }

    public String getAssigneePriority() {
        return assigneePriority;
    }

    public void setAssigneePriority(String assigneePriority) {
        this.assigneePriority = assigneePriority;
    }

    public Integer getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(Integer percentComplete) {
        this.percentComplete = percentComplete;
    }

    public Timestamp getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Timestamp createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public Timestamp getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Timestamp startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * Returns the same mutable Timestamp, so calling setTime on it changes this Task's due time.
     */
    public Timestamp getDueDateTime() {
        return dueDateTime;
    }

    public void setDueDateTime(Timestamp dueDateTime) {
        this.dueDateTime = dueDateTime;
    }

    public Boolean getHasDescription() {
        return hasDescription;
    }

    public void setHasDescription(Boolean hasDescription) {
        this.hasDescription = hasDescription;
    }

    public String getPreviewType() {
        return previewType;
    }

    public void setPreviewType(String previewType) {
        this.previewType = previewType;
    }

    public Timestamp getCompletedDateTime() {
        return completedDateTime;
    }

    public void setCompletedDateTime(Timestamp completedDateTime) {
        this.completedDateTime = completedDateTime;
    }

    public Integer getReferenceCount() {
        return referenceCount;
    }

    public void setReferenceCount(Integer referenceCount) {
        this.referenceCount = referenceCount;
    }

    public Integer getChecklistItemCount() {
        return checklistItemCount;
    }

    public void setChecklistItemCount(Integer checklistItemCount) {
        this.checklistItemCount = checklistItemCount;
    }

    public Integer getActiveChecklistItemCount() {
        return activeChecklistItemCount;
    }

    public void setActiveChecklistItemCount(Integer activeChecklistItemCount) {
        this.activeChecklistItemCount = activeChecklistItemCount;
    }

    public String getConversationThreadId() {
        return conversationThreadId;
    }

    public void setConversationThreadId(String conversationThreadId) {
        this.conversationThreadId = conversationThreadId;
    }

    public Identity getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Identity createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns the stored map itself; changes made through it alter this Task.
     */
    public Map<String, Boolean> getAppliedCategories() {
        return appliedCategories;
    }

    public void setAppliedCategories(Map<String, Boolean> appliedCategories) {
        this.appliedCategories = appliedCategories;
    }

    public Map<String, Assigment> getAssignments() {
        return assignments;
    }

    public void setAssignments(Map<String, Assigment> assignments) {
        this.assignments = assignments;
    }
}
