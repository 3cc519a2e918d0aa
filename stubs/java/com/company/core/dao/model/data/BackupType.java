// Stand-in for the host's recovery point type, stored in rows by its code.
package com.company.core.dao.model.data;

import java.util.Objects;

public enum BackupType {
    FULL("F"),
    INCREMENTAL("I");

    private final String code;

    BackupType(String code) {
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
    public static BackupType fromCode(String code) {
        for (BackupType value : values()) {
            if (Objects.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
