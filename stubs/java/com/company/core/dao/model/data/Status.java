// Stand-in for the host's row status (new, changed or deleted in a point), stored in rows by its code.
package com.company.core.dao.model.data;

import java.util.Objects;

public enum Status {
    ACTIVE("A"),
    MODIFY("M"),
    DELETE("D");

    private final String code;

    Status(String code) {
        this.code = code;
    }

    /**
     * The value stored in the repository column.
     */
    public String getCode() {
        return code;
    }

    /**
     * The constant stored as this code, or null when none matches.
     */
    public static Status fromCode(String code) {
        for (Status value : values()) {
            if (Objects.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
