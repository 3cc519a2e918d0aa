// Stand-in for the host's job constants: the logical steps a job's progress is reported under.
package com.company.product.api.plugin.features.job;

public final class JobConstants {

    private JobConstants() {
    }

    public enum EXECUTION_LOGICAL_STEP {
        GROUP_BACKUP_DATA,
        MAILBOX_BACKUP_USER_DATA,
        MAILBOX_BACKUP_FOLDER_STRUCTURE,
        MAILBOX_BACKUP_PROCESS_CONTENT,
        MAILBOX_BACKUP_ATTACHMENT,
        ONEDRIVE_BACKUP_ITEM_METADATA_AND_CONTENT
    }
}
