// Stand-in for the sibling Outlook module's Graph single-value extended property.
package com.company.office365.outlook.gate.model.item.extendedproperty;

import com.company.office365.outlook.gate.model.item.ODataType;

public class ExtendedProperty extends ODataType {

    private static final long serialVersionUID = 7349180521907416632L;

    private String value;

    public String getValue() {
        return value;
    }
}
