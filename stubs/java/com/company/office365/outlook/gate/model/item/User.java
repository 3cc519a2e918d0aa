// Stand-in for the sibling Outlook module's Graph user (also a group owner or member entry).
package com.company.office365.outlook.gate.model.item;

/**
 * The display name is held in the inherited label.
 */
public class User extends BaseResponse {

    private static final long serialVersionUID = -2741542187946557017L;

    private String mail;
    private String email;
    private String userPrincipalName;
    private String givenName;
    private String surname;
    private String jobTitle;

    public String getDisplayName() {
        return getLabel();
    }

    public void setDisplayName(String displayName) {
        setLabel(displayName);
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserPrincipalName() {
        return userPrincipalName;
    }

    public void setUserPrincipalName(String userPrincipalName) {
        this.userPrincipalName = userPrincipalName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}
