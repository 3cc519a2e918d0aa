// Stand-in for the sibling Outlook module's Graph assigned license.
package com.company.office365.outlook.gate.model.item;

import java.util.List;

public class AssignedLicense extends ODataType {

    private static final long serialVersionUID = 2251815460934617325L;

    private String skuId;
    private List<String> disabledPlans;

    public String getSkuId() {
        return skuId;
    }

    public List<String> getDisabledPlans() {
        return disabledPlans;
    }
}
