// Stand-in for the host's extension constants of the plug-in protocol: the entry types.
package com.nakivo.nbr.controller.remote.protocol;

public final class JavaProtocolExtender {

    private JavaProtocolExtender() {
    }

    /**
     * Kinds of entries a plug-in serves; a request names one by its constant name.
     */
    public enum EntryType {
        GROUP_MAILBOX
    }
}
