// Stand-in for the sibling Outlook module's Graph profile photo metadata.
package com.company.office365.outlook.gate.model.item;

public class Photo extends BaseResponse {

    private static final long serialVersionUID = -5311738023155306619L;

    private Integer height;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public Integer getWidth() {
        return width;
    }
}
