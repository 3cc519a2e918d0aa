/*
 * Plan item whose title is the inherited label, with an owner string, a creation time and the
 * creator's Identity.
 */
package com.company.office365.groups.gate.model;

import com.company.office365.outlook.gate.model.item.BaseResponse;
import com.company.office365.outlook.gate.model.item.Identity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;

public class Plan extends BaseResponse {

    private static final long serialVersionUID = 4181747017279083684L;

    private String owner;
    /**
     * Like the other model timestamps here, written without zone offset or fraction of a second.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp createdDateTime;
    private Identity createdBy;

    /**
     * Title has no field of its own: setTitle overwrites the label that getLabel returns.
     */
    public String getTitle() {
        return super.getLabel();
    }

    public void setTitle(String title) {
        super.setLabel(title);
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Timestamp getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Timestamp createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public Identity getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Identity createdBy) {
        this.createdBy = createdBy;
    }
}
