// Stand-in for the sibling Outlook module's base of every Graph model: the id and the "@odata.type" of the object.
package com.company.office365.outlook.gate.model.item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown JSON properties are ignored and null fields are left out when written, for this class
 * and every subclass.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ODataType implements Serializable {

    private static final long serialVersionUID = -8125671720937582313L;

    private String id;
    @JsonProperty("@odata.type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
