// Stand-in for the host's OneNote item kind, stored in rows by its code.
package com.company.core.dao.model.data;

import java.util.Objects;

public enum OneNoteType {
    NOTEBOOKS("N"),
    SECTIONS("S"),
    PAGES("P");

    private final String code;

    OneNoteType(String code) {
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
    public static OneNoteType fromCode(String code) {
        for (OneNoteType value : values()) {
            if (Objects.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
