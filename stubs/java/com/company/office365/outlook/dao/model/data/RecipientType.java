// Stand-in for the sibling Outlook module's RecipientType: the role of a message recipient, stored in rows by its code.
package com.company.office365.outlook.dao.model.data;

import java.util.Arrays;
import java.util.Objects;

public enum RecipientType {
    TO("T"),
    CC("C"),
    BCC("B"),
    FROM("F"),
    SENDER("S");

    private final String code;

    RecipientType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant with this code, or null.
     */
    public static RecipientType fromCode(String code) {
        return Arrays.stream(values()).filter(value -> Objects.equals(value.code, code)).findFirst().orElse(null);
    }
}
