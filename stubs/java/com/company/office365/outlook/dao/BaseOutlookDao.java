// Stand-in for the sibling Outlook module's DAO base: the generic DAO of the host, nothing added.
package com.company.office365.outlook.dao;

import com.company.core.dao.Dao;
import com.company.product.row.Row;

public interface BaseOutlookDao<T extends Row> extends Dao<T> {
}
