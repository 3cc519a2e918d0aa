/*
 * Bucket item whose name lives in the label inherited from BaseResponse, plus an order hint and a
 * plan id.
 */
package com.company.office365.groups.gate.model;

import com.company.office365.outlook.gate.model.item.BaseResponse;

public class Bucket extends BaseResponse {

    private static final long serialVersionUID = -7418724777963292174L;

    private String orderHint;
    private String planId;

    /**
     * Name and label are one value: getName reads it and setName overwrites it.
     */
    public String getName() {
        return super.getLabel();
    }

    public void setName(String name) {
        super.setLabel(name);
    }

    public String getOrderHint() {
        return orderHint;
    }

    public void setOrderHint(String orderHint) {
        this.orderHint = orderHint;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }
}
