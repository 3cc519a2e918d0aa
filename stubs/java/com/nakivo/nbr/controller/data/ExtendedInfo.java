// Stand-in for the host's details of a warning: where it happened and why.
package com.nakivo.nbr.controller.data;

import org.joda.time.DateTime;

/**
 * Warning details; every setter returns this object for chaining, toString renders them for the log.
 */
public class ExtendedInfo {
    private String location;
    private String internalId;
    private DateTime dateTime;
    private String sourceObject;
    private String systemErrorCode;
    private String errorDescription;

    public ExtendedInfo setLocation(String location) {
        this.location = location;
        return this;
    }

    public ExtendedInfo setInternalId(String internalId) {
        this.internalId = internalId;
        return this;
    }

    public ExtendedInfo setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public ExtendedInfo setSourceObject(String sourceObject) {
        this.sourceObject = sourceObject;
        return this;
    }

    public ExtendedInfo setSystemErrorCode(String systemErrorCode) {
        this.systemErrorCode = systemErrorCode;
        return this;
    }

    public ExtendedInfo setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
        return this;
    }

    @Override
    public String toString() {
        return String.format("location=%s, id=%s, time=%s, source=%s, code=%s, description=%s",
                location, internalId, dateTime, sourceObject, systemErrorCode, errorDescription);
    }
}
