// Stand-in for the sibling OneDrive module's drive relationship: whom a stored drive belongs to.
package com.company.office365.onedrive.dao.model;

import java.util.Objects;

/**
 * Owner kind of a stored drive, written to the row by its code.
 */
public enum DriveRelationship {
    USER("U"),
    GROUP("G");

    private final String code;

    DriveRelationship(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The relationship stored under the code, or null for an unknown or null code.
     */
    public static DriveRelationship fromCode(String code) {
        for (DriveRelationship value : values()) {
            if (Objects.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
