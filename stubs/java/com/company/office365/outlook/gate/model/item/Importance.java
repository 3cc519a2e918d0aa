// Stand-in for the sibling Outlook module's item importance, written in Graph JSON and in rows by its code.
package com.company.office365.outlook.gate.model.item;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Objects;

public enum Importance {
    LOW("low"),
    NORMAL("normal"),
    HIGH("high");

    private final String code;

    Importance(String code) {
        this.code = code;
    }

    @JsonValue
    public String getCode() {
        return code;
    }

    /**
     * The constant with this code (case-insensitive), or null.
     */
    @JsonCreator
    public static Importance fromCode(String code) {
        return Arrays.stream(values()).filter(value -> value.code.equalsIgnoreCase(Objects.toString(code, "")))
                .findFirst().orElse(null);
    }
}
