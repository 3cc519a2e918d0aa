// Stand-in for the sibling Outlook module's UserType: the relation of a user to a group, stored in rows by its code.
package com.company.office365.outlook.dao.model.data;

import java.util.Arrays;
import java.util.Objects;

public enum UserType {
    OWNER("O"),
    MEMBER("M"),
    ACCEPTED("A"),
    REJECTED("R");

    private final String code;

    UserType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant with this code, or null.
     */
    public static UserType fromCode(String code) {
        return Arrays.stream(values()).filter(value -> Objects.equals(value.code, code)).findFirst().orElse(null);
    }
}
