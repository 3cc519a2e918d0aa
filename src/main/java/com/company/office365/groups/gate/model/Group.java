/*
 * Group record mapped by Jackson. Most properties are boxed values, strings or lists that stay
 * null when the payload lacks them, and the four timestamps share one pattern. The display name
 * has no field and is stored as the inherited BaseResponse label. Two Boolean properties get
 * explicit JSON names through their getters. Getters return the stored objects rather than copies,
 * and toString is produced reflectively.
 */
package com.company.office365.groups.gate.model;

import com.company.office365.outlook.gate.model.item.AssignedLicense;
import com.company.office365.outlook.gate.model.item.BaseResponse;
import com.company.product.util.ReflectionUtils;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;
import java.util.List;

public class Group extends BaseResponse {

    private static final long serialVersionUID = 5002642539980186887L;

    /**
     * Boolean wrappers throughout, so a property missing from the payload stays null instead of
     * turning into false.
     */
    private Boolean allowExternalSenders;
    /**
     * Null if the property was absent, empty if it arrived as an empty array; the two cases stay
     * distinct.
     */
    private List<AssignedLicense> assignedLicenses;
    private Boolean autoSubscribeNewMembers;
    private String classification;
    /**
     * Written with no zone offset and no fraction of a second; the same pattern is on all four
     * Group timestamps.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp createdDateTime;
    private String description;
    /**
     * Kept as raw strings; no set of allowed values is enforced here.
     */
    private List<String> groupTypes;
    private Boolean hasMembersWithLicenseErrors;
    private Boolean hideFromAddressLists;
    private Boolean hideFromOutlookClients;
    private Boolean isSubscribedByMail;
    private Boolean isAssignableRole;
    private String licenseProcessingState;
    /**
     * Stored as given; nothing checks the address form.
     */
    private String mail;
    private Boolean mailEnabled;
    private String mailNickname;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp onPremisesLastSyncDateTime;
    /**
     * Separate from securityIdentifier; both are plain strings kept without parsing.
     */
    private String onPremisesSecurityIdentifier;
    private Boolean onPremisesSyncEnabled;
    private String preferredDataLocation;
    private List<String> proxyAddresses;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp renewedDateTime;
    private List<String> resourceBehaviorOptions;
    private List<String> resourceProvisioningOptions;
    private Boolean securityEnabled;
    private String securityIdentifier;
    /**
     * Integer, so null is possible; unboxing a null value to int throws NullPointerException.
     */
    private Integer unseenCount;
    /**
     * Free text, not an enum, so any value the service sends is stored as is.
     */
    private String visibility;
    private String theme;
    /**
     * Like the other string lists, null when missing and empty for an empty array.
     */
    private List<String> creationOptions;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp expirationDateTime;

    /**
     * The display name has no field of its own; it is the label held by BaseResponse.
     */
    public String getDisplayName() {
        return super.getLabel();
    }

    /**
     * Overwrites the inherited label, so getLabel afterwards returns this display name.
     */
    public void setDisplayName(String displayName) {
        super.setLabel(displayName);
    }

    public Boolean getAllowExternalSenders() {
        return allowExternalSenders;
    }

    /**
     * Accepts null, which leaves the property unset rather than false.
     */
    public void setAllowExternalSenders(Boolean allowExternalSenders) {
        this.allowExternalSenders = allowExternalSenders;
    }

    /**
     * Returns the stored list itself, not a copy; adding to it changes this Group.
     */
    public List<AssignedLicense> getAssignedLicenses() {
        return assignedLicenses;
    }

    public void setAssignedLicenses(List<AssignedLicense> assignedLicenses) {
        this.assignedLicenses = assignedLicenses;
    }

    public Boolean getAutoSubscribeNewMembers() {
        return autoSubscribeNewMembers;
    }

    public void setAutoSubscribeNewMembers(Boolean autoSubscribeNewMembers) {
        this.autoSubscribeNewMembers = autoSubscribeNewMembers;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    /**
     * Hands out the same mutable Timestamp, so calling setTime on the result alters this Group.
     */
    public Timestamp getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Timestamp createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getGroupTypes() {
        return groupTypes;
    }

    public void setGroupTypes(List<String> groupTypes) {
        this.groupTypes = groupTypes;
    }

    public Boolean getHasMembersWithLicenseErrors() {
        return hasMembersWithLicenseErrors;
    }

    public void setHasMembersWithLicenseErrors(Boolean hasMembersWithLicenseErrors) {
        this.hasMembersWithLicenseErrors = hasMembersWithLicenseErrors;
    }

    public Boolean getHideFromAddressLists() {
        return hideFromAddressLists;
    }

    public void setHideFromAddressLists(Boolean hideFromAddressLists) {
        this.hideFromAddressLists = hideFromAddressLists;
    }

    public Boolean getHideFromOutlookClients() {
        return hideFromOutlookClients;
    }

    public void setHideFromOutlookClients(Boolean hideFromOutlookClients) {
        this.hideFromOutlookClients = hideFromOutlookClients;
    }

    /**
     * The accessors drop the "is" prefix, so the service's name isSubscribedByMail is given to
     * Jackson.
     */
    @JsonProperty("isSubscribedByMail")
    public Boolean getSubscribedByMail() {
        return isSubscribedByMail;
    }

    public void setSubscribedByMail(Boolean subscribedByMail) {
        isSubscribedByMail = subscribedByMail;
    }

    /**
     * Mapped to the service's property isAssignableToRole.
     */
    @JsonProperty("isAssignableToRole")
    public Boolean getAssignableRole() {
        return isAssignableRole;
    }

    /**
     * Bound to JSON isAssignableToRole through the getter's annotation; the field name
     * isAssignableRole does not decide the JSON name.
     */
    public void setAssignableRole(Boolean assignableRole) {
        isAssignableRole = assignableRole;
    }

    public String getLicenseProcessingState() {
        return licenseProcessingState;
    }

    public void setLicenseProcessingState(String licenseProcessingState) {
        this.licenseProcessingState = licenseProcessingState;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Boolean getMailEnabled() {
        return mailEnabled;
    }

    public void setMailEnabled(Boolean mailEnabled) {
        this.mailEnabled = mailEnabled;
    }

    public String getMailNickname() {
        return mailNickname;
    }

    public void setMailNickname(String mailNickname) {
        this.mailNickname = mailNickname;
    }

    /**
     * Same pattern and the same shared-reference behavior as createdDateTime.
     */
    public Timestamp getOnPremisesLastSyncDateTime() {
        return onPremisesLastSyncDateTime;
    }

    public void setOnPremisesLastSyncDateTime(Timestamp onPremisesLastSyncDateTime) {
        this.onPremisesLastSyncDateTime = onPremisesLastSyncDateTime;
    }

    public String getOnPremisesSecurityIdentifier() {
        return onPremisesSecurityIdentifier;
    }

    public void setOnPremisesSecurityIdentifier(String onPremisesSecurityIdentifier) {
        this.onPremisesSecurityIdentifier = onPremisesSecurityIdentifier;
    }

    public Boolean getOnPremisesSyncEnabled() {
        return onPremisesSyncEnabled;
    }

    public void setOnPremisesSyncEnabled(Boolean onPremisesSyncEnabled) {
        this.onPremisesSyncEnabled = onPremisesSyncEnabled;
    }

    public String getPreferredDataLocation() {
        return preferredDataLocation;
    }

    public void setPreferredDataLocation(String preferredDataLocation) {
        this.preferredDataLocation = preferredDataLocation;
    }

    /**
     * As with the other lists, the caller gets the stored list and can change it in place.
     */
    public List<String> getProxyAddresses() {
        return proxyAddresses;
    }

    public void setProxyAddresses(List<String> proxyAddresses) {
        this.proxyAddresses = proxyAddresses;
    }

    public Timestamp getRenewedDateTime() {
        return renewedDateTime;
    }

    public void setRenewedDateTime(Timestamp renewedDateTime) {
        this.renewedDateTime = renewedDateTime;
    }

    public List<String> getResourceBehaviorOptions() {
        return resourceBehaviorOptions;
    }

    public void setResourceBehaviorOptions(List<String> resourceBehaviorOptions) {
        this.resourceBehaviorOptions = resourceBehaviorOptions;
    }

    public List<String> getResourceProvisioningOptions() {
        return resourceProvisioningOptions;
    }

    public void setResourceProvisioningOptions(List<String> resourceProvisioningOptions) {
        this.resourceProvisioningOptions = resourceProvisioningOptions;
    }

    public Boolean getSecurityEnabled() {
        return securityEnabled;
    }

    public void setSecurityEnabled(Boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public String getSecurityIdentifier() {
        return securityIdentifier;
    }

    public void setSecurityIdentifier(String securityIdentifier) {
        this.securityIdentifier = securityIdentifier;
    }

    public Integer getUnseenCount() {
        return unseenCount;
    }

    /**
     * Accepts null, and nothing rejects negative numbers.
     */
    public void setUnseenCount(Integer unseenCount) {
        this.unseenCount = unseenCount;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public List<String> getCreationOptions() {
        return creationOptions;
    }

    public void setCreationOptions(List<String> creationOptions) {
        this.creationOptions = creationOptions;
    }

    public Timestamp getExpirationDateTime() {
        return expirationDateTime;
    }

    /**
     * Stores the caller's Timestamp object, not a copy, so later changes to it show here.
     */
    public void setExpirationDateTime(Timestamp expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    /**
     * Group is the only one of these model classes that overrides toString; its text comes from
     * ReflectionUtils.asString.
     */
    @Override
    public String toString() {
        return ReflectionUtils.asString(this);
    }
}
