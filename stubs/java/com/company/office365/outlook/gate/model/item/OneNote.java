// Stand-in for the sibling Outlook module's Graph OneNote notebook, section or page.
package com.company.office365.outlook.gate.model.item;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;

/**
 * The display name is held in the inherited label.
 */
public class OneNote extends BaseResponse {

    private static final long serialVersionUID = 5529047365981730018L;

    private String self;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp createdDateTime;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp lastModifiedDateTime;

    public String getDisplayName() {
        return getLabel();
    }

    public void setDisplayName(String displayName) {
        setLabel(displayName);
    }

    public String getSelf() {
        return self;
    }

    public Timestamp getCreatedDateTime() {
        return createdDateTime;
    }

    public Timestamp getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }
}
