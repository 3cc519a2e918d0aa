// Stand-in for the host's extension constants of the main protocol: the error ids a status reports.
package com.nakivo.nbr.controller.remote.protocol;

public final class PrimaryProtocolExtender {

    private PrimaryProtocolExtender() {
    }

    /**
     * Error ids a failed request reports in the status error id.
     */
    public enum ErrorCode {
        EXTERNAL_OBJECT_NOT_FOUND,
        GROUP_MAILBOX_NO_MEMBERS,
        ITEM_NOT_FOUND,
        NOT_ENOUGH_PERMISSION,
        NOT_SUPPORTED;

        /**
         * The id as the status carries it: the constant name.
         */
        public String getCode() {
            return name();
        }
    }
}
