// Stand-in for the sibling Outlook module's Graph item body.
package com.company.office365.outlook.gate.model.item;

/**
 * An item body: contentType is "html" or "text".
 */
public class Body extends ODataType {

    private static final long serialVersionUID = 4035511927398861231L;

    private String contentType;
    private String content;

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
