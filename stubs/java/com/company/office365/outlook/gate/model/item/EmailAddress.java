// Stand-in for the sibling Outlook module's Graph e-mail address.
package com.company.office365.outlook.gate.model.item;

public class EmailAddress extends ODataType {

    private static final long serialVersionUID = -3093151478930342866L;

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
