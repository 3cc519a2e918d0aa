// Stand-in for the sibling Outlook module's FolderType: the kind of a mailbox folder, stored in rows by its code.
package com.company.office365.outlook.dao.model.data;

import java.util.Arrays;
import java.util.Objects;

public enum FolderType {
    MAIL("M"),
    CONTACT("C"),
    CALENDAR("A"),
    CONTACT_GROUP("G");

    private final String code;

    FolderType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant with this code, or null.
     */
    public static FolderType fromCode(String code) {
        return Arrays.stream(values()).filter(value -> Objects.equals(value.code, code)).findFirst().orElse(null);
    }
}
