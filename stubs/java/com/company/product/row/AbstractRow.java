// Stand-in for the host's base row: a value array addressed by column position or column name.
package com.company.product.row;

import com.company.core.data.SessionFactory;
import com.company.product.exception.CommonException;
import com.company.product.util.RowUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds one value per column; the subclass declares the table's metadata. Two rows are equal when
 * they are of the same class and hold equal values.
 */
public abstract class AbstractRow implements Row {

    private static final long serialVersionUID = 1L;

    /**
     * The last id sequence handed out: microseconds since the epoch, moved on by one when two ids
     * fall in the same microsecond, so ids sort in creation order across runs.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    private final Object[] values;

    protected AbstractRow(Object[] values) {
        this.values = values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getGenericColumnValue(int index) {
        return (T) values[index];
    }

    @Override
    public void setColumnValue(int index, Object value) {
        values[index] = value;
    }

    /**
     * Sets the column of that name; an unknown name throws.
     */
    public void setColumnValue(String columnName, Object value) {
        setColumnValue(getColumnIndex(columnName), value);
    }

    /**
     * Sets the column whose common index is that definition; a row without such a column throws.
     */
    public void setColumnValue(IndexDefinition definition, Object value) {
        int index = Arrays.asList(getCommonIndexes()).indexOf(definition);
        if (index < 0) {
            throw CommonException.build("Table \"%s\" has no %s column", getTableName(), definition);
        }
        setColumnValue(index, value);
    }

    private int getColumnIndex(String columnName) {
        String[] names = getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        throw CommonException.build("Table \"%s\" has no column \"%s\"", getTableName(), columnName);
    }

    /**
     * Gives the row a new id in its primary column: 19 digits that sort in creation order,
     * followed by the row's id suffix. The session plays no part in this stand-in.
     */
    public void generateId(SessionFactory<?, ?> sessionFactory) {
        long now = System.currentTimeMillis() * 1000;
        long next = LAST_ID.updateAndGet(last -> Math.max(last + 1, now));
        setColumnValue(getPrimaryIndexes()[0], String.format("%019d%s", next, getIdSuffix()));
    }

    /**
     * The table name, the vid separator and the id; null when the row has no id.
     */
    public String toVid() {
        return RowUtils.toVid(getTableName(), (String) getGenericColumnValue(getPrimaryIndexes()[0]));
    }

    @Override
    public abstract AbstractRow newInstance();

    @Override
    public boolean equals(Object obj) {
        return this == obj || (Objects.nonNull(obj) && obj.getClass() == getClass()
                && Arrays.equals(values, ((AbstractRow) obj).values));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        String[] names = getColumnNames();
        StringJoiner joiner = new StringJoiner(", ", getTableName() + "{", "}");
        for (int i = 0; i < values.length; i++) {
            if (Objects.nonNull(values[i])) {
                joiner.add(names[i] + "=" + values[i]);
            }
        }
        return joiner.toString();
    }
}
