// Stand-in for the host's and the sibling modules' rows: shared metadata plumbing so each row only lists its columns.
package com.company.product.row;

import com.company.core.dao.model.data.Status;

import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.stream.IntStream;

/**
 * A row whose metadata (table, id suffix, column names, classes, JDBC types and common indexes)
 * comes from one {@link Schema}; column 0 is the primary key and the only NOT NULL column.
 */
public abstract class SchemaRow extends AbstractRow {

    private static final long serialVersionUID = 3356160947618208531L;

    protected SchemaRow(Schema schema) {
        super(new Object[schema.names.length]);
    }

    protected abstract Schema schema();

    public Class<?>[] getClasses() {
        return schema().classes;
    }

    public JDBCType[] getColumnTypes() {
        return schema().types;
    }

    public String[] getColumnNames() {
        return schema().names;
    }

    public String getTableName() {
        return schema().table;
    }

    public int[] getPrimaryIndexes() {
        return new int[]{0};
    }

    public int[] getNullableIndexes() {
        return IntStream.range(1, schema().names.length).toArray();
    }

    public int[] getNotNullIndexes() {
        return new int[]{0};
    }

    public IndexDefinition[] getCommonIndexes() {
        return schema().common;
    }

    public String getIdSuffix() {
        return schema().suffix;
    }

    /**
     * Table metadata built from triples of column name, column class and common index (or null).
     */
    public static final class Schema {
        private final String table;
        private final String suffix;
        private final String[] names;
        private final Class<?>[] classes;
        private final JDBCType[] types;
        private final IndexDefinition[] common;

        public Schema(String table, String suffix, Object... columns) {
            this.table = table;
            this.suffix = suffix;
            int count = columns.length / 3;
            names = new String[count];
            classes = new Class<?>[count];
            types = new JDBCType[count];
            common = new IndexDefinition[count];
            for (int i = 0; i < count; i++) {
                names[i] = (String) columns[3 * i];
                classes[i] = (Class<?>) columns[3 * i + 1];
                types[i] = jdbcType(classes[i]);
                common[i] = (IndexDefinition) columns[3 * i + 2];
            }
        }

        private static JDBCType jdbcType(Class<?> type) {
            if (type == Timestamp.class) {
                return JDBCType.TIMESTAMP;
            }
            if (type == Long.class || type == long.class) {
                return JDBCType.BIGINT;
            }
            if (type == Integer.class || type == int.class) {
                return JDBCType.INTEGER;
            }
            if (type == Boolean.class || type == boolean.class) {
                return JDBCType.BOOLEAN;
            }
            return type == Status.class ? JDBCType.CHAR : JDBCType.VARCHAR;
        }
    }
}
