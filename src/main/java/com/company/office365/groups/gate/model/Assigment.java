/*
 * One Assigment entry, mapped by Jackson, holding the time of assignment, an order hint and the
 * Identity of who assigned it; Task keeps these as values of its assignments map.
 */
package com.company.office365.groups.gate.model;

import com.company.office365.outlook.gate.model.item.Identity;
import com.company.office365.outlook.gate.model.item.ODataType;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;

public class Assigment extends ODataType {

    private static final long serialVersionUID = -2158124885760018446L;

    /**
     * The pattern has no zone offset and no fraction of a second, so written values carry neither.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp assignedDateTime;
    private String orderHint;
    private Identity assignedBy;

    public Timestamp getAssignedDateTime() {
        return assignedDateTime;
    }

    public void setAssignedDateTime(Timestamp assignedDateTime) {
        this.assignedDateTime = assignedDateTime;
    }

    public String getOrderHint() {
        return orderHint;
    }

    public void setOrderHint(String orderHint) {
        this.orderHint = orderHint;
    }

    public Identity getAssignedBy() {
        return assignedBy;
    }

    public void setAssignedBy(Identity assignedBy) {
        this.assignedBy = assignedBy;
    }
}
