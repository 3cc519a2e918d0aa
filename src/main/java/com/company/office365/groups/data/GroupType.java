/*
 * Four kinds of group; the constants carry no data.
 */
package com.company.office365.groups.data;

public enum GroupType {

    MICROSOFT_365(),
    MAIL_ENABLED(),
    DISTRIBUTION(),
    SECURITY();

    private GroupType() {
    }
}
