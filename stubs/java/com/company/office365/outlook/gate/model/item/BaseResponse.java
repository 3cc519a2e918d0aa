// Stand-in for the sibling Outlook module's base of Graph entities: a label that subclasses expose under their own JSON name.
package com.company.office365.outlook.gate.model.item;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The label is not written as such: subclasses map it to their name property (displayName, title,
 * name).
 */
public class BaseResponse extends ODataType {

    private static final long serialVersionUID = 6607305187362270011L;

    @JsonIgnore
    private String label;

    @JsonIgnore
    public String getLabel() {
        return label;
    }

    @JsonIgnore
    public void setLabel(String label) {
        this.label = label;
    }
}
