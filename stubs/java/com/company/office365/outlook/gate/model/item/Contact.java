// Stand-in for the sibling Outlook module's Graph recipient (an e-mail address holder).
package com.company.office365.outlook.gate.model.item;

public class Contact extends ODataType {

    private static final long serialVersionUID = 1906548718045260533L;

    private EmailAddress emailAddress;

    public EmailAddress getEmailAddress() {
        return emailAddress;
    }
}
