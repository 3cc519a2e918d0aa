// Stand-in for the host's skipped-item notice of a paging gate.
package com.company.core.util;

/**
 * An item a listing could not read, with the reason.
 */
public class SkipItem {

    private final String id;
    private final String reason;

    public SkipItem(String id, String reason) {
        this.id = id;
        this.reason = reason;
    }

    public String getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
