// Stand-in for the sibling Outlook module's attachment row contract, shared by mail, calendar and post attachments.
package com.company.office365.outlook.dao.model;

import com.company.product.row.Row;

/**
 * An attachment row whose content blob can be restored onto an EWS item.
 */
public interface AbstractAttachmentRow extends Row {
}
