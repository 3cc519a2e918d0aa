// Stand-in for the host's blob kinds: each names the file prefix of one kind of stored blob.
package com.company.product.data;

import java.util.Locale;

public enum BlobPrefix {
    OFFICE365_GROUP_PHOTO,
    OFFICE365_POST,
    OFFICE365_POST_ATTACHMENT,
    OFFICE365_POST_ATTACHMENT_CONTENT,
    OFFICE365_TASK,
    OFFICE365_ONE_NOTE,
    OFFICE365_ONE_NOTE_CONTENT,
    OFFICE365_ONE_RESOURCE;

    /**
     * The start of the blob's file name: the constant in lower case and a dot, e.g.
     * "office365_post.".
     */
    public String getPrefix() {
        return name().toLowerCase(Locale.ROOT) + ".";
    }
}
