// Stand-in for the sibling Outlook module's user backup: only the checksum columns the Groups module reuses.
package com.company.office365.outlook.handler.backup;

public final class UserBackupHandler {

    /**
     * The user row columns a user's checksum covers: display name, mail, principal name and
     * external id.
     */
    public static final int[] MIN_USER_CHECKSUM_INDEXES = {1, 2, 3, 10};

    private UserBackupHandler() {
    }
}
