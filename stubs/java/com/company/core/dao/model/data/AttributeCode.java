// Stand-in for the host's recovery point attribute codes, stored in rows by its code.
package com.company.core.dao.model.data;

import java.util.Objects;

public enum AttributeCode {
    DRIVE_COUNT("drive_count"),
    DRIVE_COUNT_FULL("drive_count_full"),
    MAIL_MESSAGE_COUNT("mail_message_count"),
    MAIL_MESSAGE_COUNT_FULL("mail_message_count_full");

    private final String code;

    AttributeCode(String code) {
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
    public static AttributeCode fromCode(String code) {
        for (AttributeCode value : values()) {
            if (Objects.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
