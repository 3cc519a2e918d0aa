// Stand-in for the sibling OneDrive module's drive model as the Graph service returns it.
package com.company.office365.onedrive.gate.model.item;

import com.company.office365.outlook.gate.model.item.BaseResponse;

/**
 * A Graph drive; only its id (from the base response) is read.
 */
public class Drive extends BaseResponse {

    private static final long serialVersionUID = 2716543087760153071L;
}
