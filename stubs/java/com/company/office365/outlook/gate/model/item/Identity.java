// Stand-in for the sibling Outlook module's Graph identity (or identity set, with user and application).
package com.company.office365.outlook.gate.model.item;

public class Identity extends ODataType {

    private static final long serialVersionUID = -1147935536245330937L;

    private String displayName;
    private Identity user;
    private Identity application;

    public String getDisplayName() {
        return displayName;
    }

    public Identity getUser() {
        return user;
    }

    public Identity getApplication() {
        return application;
    }
}
