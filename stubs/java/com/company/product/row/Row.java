// Stand-in for the host's repository row: the metadata a row class declares about its table.
package com.company.product.row;

import java.io.Serializable;
import java.sql.JDBCType;

/**
 * A row of a repository table. Column positions index every per-column array.
 */
public interface Row extends Serializable {

    /**
     * A filter value that matches a column holding SQL NULL.
     */
    Object NULL_VALUE = NullValue.INSTANCE;

    /**
     * The column's value, typed as the caller expects it.
     */
    <T> T getGenericColumnValue(int index);

    void setColumnValue(int index, Object value);

    Class<?>[] getClasses();

    JDBCType[] getColumnTypes();

    String[] getColumnNames();

    String getTableName();

    int[] getPrimaryIndexes();

    int[] getNullableIndexes();

    int[] getNotNullIndexes();

    IndexDefinition[] getCommonIndexes();

    String getIdSuffix();

    /**
     * A new empty row of the same class.
     */
    Row newInstance();

    /**
     * The single value behind {@link #NULL_VALUE}; an enum so that it stays one after
     * deserialization.
     */
    enum NullValue {
        INSTANCE
    }
}
