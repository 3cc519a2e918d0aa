// Stand-in for the sibling Outlook module's user row (table OutlookUsers): a group owner, member or the group itself.
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.office365.outlook.dao.model.data.UserType;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

/**
 * Column 10 is the external id and column 12 the checksum, the positions the Groups module
 * compares on.
 */
public class UserRow extends SchemaRow {

    private static final long serialVersionUID = -4312385526386187613L;

    public static final Schema SCHEMA = new Schema("OutlookUsers", "OU",
            "UserId", String.class, IndexDefinition.INTERNAL_ID,
            "DisplayName", String.class, null,
            "Mail", String.class, null,
            "UserPrincipalName", String.class, null,
            "GivenName", String.class, null,
            "Surname", String.class, null,
            "JobTitle", String.class, null,
            "Type", UserType.class, null,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Status", Status.class, IndexDefinition.STATUS,
            "ExternalUserId", String.class, IndexDefinition.EXTERNAL_ID,
            "Email", String.class, null,
            "Checksum", String.class, IndexDefinition.CHECKSUM);

    public UserRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public UserRow newInstance() {
        return new UserRow();
    }

    public String getId() {
        return (String) getGenericColumnValue(0);
    }

    public void setDisplayName(String displayName) {
        setColumnValue(1, displayName);
    }

    public String getMail() {
        return (String) getGenericColumnValue(2);
    }

    public void setMail(String mail) {
        setColumnValue(2, mail);
    }

    public void setUserPrincipalName(String userPrincipalName) {
        setColumnValue(3, userPrincipalName);
    }

    public void setGivenName(String givenName) {
        setColumnValue(4, givenName);
    }

    public void setSurname(String surname) {
        setColumnValue(5, surname);
    }

    public void setJobTitle(String jobTitle) {
        setColumnValue(6, jobTitle);
    }

    public UserType getType() {
        return (UserType) getGenericColumnValue(7);
    }

    public void setType(UserType type) {
        setColumnValue(7, type);
    }

    public void setPointId(String pointId) {
        setColumnValue(8, pointId);
    }

    public Status getStatus() {
        return (Status) getGenericColumnValue(9);
    }

    public void setStatus(Status status) {
        setColumnValue(9, status);
    }

    public String getExternalId() {
        return (String) getGenericColumnValue(10);
    }

    public void setExternalId(String externalId) {
        setColumnValue(10, externalId);
    }

    public void setEmail(String email) {
        setColumnValue(11, email);
    }

    public void setChecksum(String checksum) {
        setColumnValue(12, checksum);
    }
}
