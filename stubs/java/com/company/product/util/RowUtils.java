// Stand-in for the host's row helpers: vids, H2 selects with named parameters, parameter maps, row mappers and checksums.
package com.company.product.util;

import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.exception.CommonException;
import com.company.product.row.Row;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * SQL written here quotes every identifier and takes every value as a named parameter called
 * after its column ({@code :PointId}); {@link #mapSqlParameters} supplies them.
 */
public final class RowUtils {

    /**
     * Separates the table name from the id in a vid; never "/", which separates path segments.
     */
    public static final String VID_SEPARATOR = ":";

    private static final ClassValue<Row> EMPTY_ROWS = new ClassValue<>() {
        @Override
        protected Row computeValue(Class<?> type) {
            try {
                return (Row) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw CommonException.build(ex, "Row class %s has no usable empty constructor", type.getName());
            }
        }
    };

    private RowUtils() {
    }

    /**
     * The table name, {@link #VID_SEPARATOR} and the id; null for a null id.
     */
    public static String toVid(String tableName, String id) {
        return Objects.isNull(id) ? null : tableName + VID_SEPARATOR + id;
    }

    /**
     * The table name of a vid; null for null or for a string without the separator.
     */
    public static String getVidPrefix(String vid) {
        int at = Objects.isNull(vid) ? -1 : vid.indexOf(VID_SEPARATOR);
        return at < 0 ? null : vid.substring(0, at);
    }

    /**
     * The id of a vid; null for null, and the string itself when it has no separator.
     */
    public static String getVidId(String vid) {
        int at = Objects.isNull(vid) ? -1 : vid.indexOf(VID_SEPARATOR);
        return at < 0 ? vid : vid.substring(at + VID_SEPARATOR.length());
    }

    /**
     * Throws unless the string is a vid of a row of that class (its table name, the separator and
     * a non-empty id).
     */
    public static void validVid(Class<? extends Row> rowClass, String vid) {
        String table = EMPTY_ROWS.get(rowClass).getTableName();
        String id = getVidId(vid);
        if (!Objects.equals(table, getVidPrefix(vid)) || StringUtils.isEmpty(id)) {
            throw CommonException.build("\"%s\" is not a vid of the table %s (expected \"%s%s<id>\")",
                    vid, table, table, VID_SEPARATOR);
        }
    }

    /**
     * The names of the columns at the given positions, in that order; none when no position is
     * given.
     */
    public static String[] buildColumns(Class<? extends Row> rowClass, int... indexes) {
        return buildColumns(EMPTY_ROWS.get(rowClass), indexes);
    }

    public static String[] buildColumns(Row row, int... indexes) {
        String[] names = row.getColumnNames();
        return Arrays.stream(indexes).mapToObj(index -> names[index]).toArray(String[]::new);
    }

    public static String createSelect(Row row, DaoCriteria.Builder criteria) {
        return createSelect(row, criteria.build());
    }

    /**
     * An H2 select from the row's table, ended by exactly one ";":
     * <ul>
     * <li>selected: the out columns, or every column when neither out, max nor count columns are
     * set; then {@code MAX("c") AS "c"} per max column and {@code COUNT("c")} per count column;</li>
     * <li>filtered on the filter columns (every column holding a value when none are set): a value
     * gives {@code "c" = :c}, a collection {@code "c" IN (:c)}, {@link Condition}
     * {@code "c" <> :c} (or {@code NOT IN}), {@link Row#NULL_VALUE} {@code "c" IS NULL}; a column
     * holding null is skipped;</li>
     * <li>grouped by the group columns; ordered by the order columns in the criteria's order (ASC
     * when unset), then by the primary columns so that pages are stable; a query with an order or
     * paging but no order columns is ordered by the primary columns alone; a grouped or aggregated
     * query gets only the order columns;</li>
     * <li>paged by offset and limit.</li>
     * </ul>
     */
    public static String createSelect(Row row, DaoCriteria criteria) {
        String[] names = row.getColumnNames();
        List<String> select = new ArrayList<>();
        String[] max = nonNull(criteria.getMaxColumns());
        String[] count = nonNull(criteria.getCountColumns());
        String[] out = nonNull(criteria.getOutColumns());
        if (out.length > 0) {
            Arrays.stream(out).map(RowUtils::quote).forEach(select::add);
        } else if (max.length == 0 && count.length == 0) {
            Arrays.stream(names).map(RowUtils::quote).forEach(select::add);
        }
        Arrays.stream(max).map(column -> "MAX(" + quote(column) + ") AS " + quote(column)).forEach(select::add);
        Arrays.stream(count).map(column -> "COUNT(" + quote(column) + ")").forEach(select::add);

        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", select))
                .append(" FROM ").append(quote(row.getTableName()));

        String[] filter = Objects.isNull(criteria.getFilterColumns())
                ? Arrays.stream(names).filter(name -> Objects.nonNull(row.getGenericColumnValue(indexOf(row, name))))
                        .toArray(String[]::new)
                : criteria.getFilterColumns();
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        for (String column : filter) {
            String condition = condition(column, row.getGenericColumnValue(indexOf(row, column)));
            if (Objects.nonNull(condition)) {
                where.add(condition);
            }
        }
        sql.append(where);

        String[] group = nonNull(criteria.getGroupColumns());
        if (group.length > 0) {
            sql.append(" GROUP BY ").append(Arrays.stream(group).map(RowUtils::quote).collect(Collectors.joining(", ")));
        }

        boolean aggregated = group.length > 0 || max.length > 0 || count.length > 0;
        boolean paged = Objects.nonNull(criteria.getOffset()) || Objects.nonNull(criteria.getLimit());
        String direction = " " + Objects.requireNonNullElse(criteria.getOrder(), Ordering.ASC).name();
        Set<String> order = new LinkedHashSet<>(Arrays.asList(nonNull(criteria.getOrderColumns())));
        if (!aggregated && (!order.isEmpty() || paged || Objects.nonNull(criteria.getOrder()))) {
            Arrays.stream(row.getPrimaryIndexes()).mapToObj(index -> names[index]).forEach(order::add);
        }
        if (!order.isEmpty()) {
            sql.append(" ORDER BY ").append(order.stream().map(column -> quote(column) + direction)
                    .collect(Collectors.joining(", ")));
        }
        if (Objects.nonNull(criteria.getOffset())) {
            sql.append(" OFFSET ").append(criteria.getOffset().longValue()).append(" ROWS");
        }
        if (Objects.nonNull(criteria.getLimit())) {
            sql.append(" FETCH NEXT ").append(criteria.getLimit().longValue()).append(" ROWS ONLY");
        }
        return sql.append(';').toString();
    }

    /**
     * Column name to value for every column of the row: enums by their stored code, a
     * {@link Condition} by its value, a collection element by element, and any other non-JDBC
     * value by its text; a null goes in typed by the column's JDBC type, and
     * {@link Row#NULL_VALUE} is left out.
     */
    public static MapSqlParameterSource mapSqlParameters(Row row) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        String[] names = row.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            Object value = row.getGenericColumnValue(i);
            if (value instanceof Condition condition) {
                value = condition.getValue();
            }
            if (value == Row.NULL_VALUE) {
                continue;
            }
            if (Objects.isNull(value)) {
                params.addValue(names[i], null, row.getColumnTypes()[i].getVendorTypeNumber());
            } else {
                params.addValue(names[i], toSqlValue(value));
            }
        }
        return params;
    }

    /**
     * Reads each result row into a new row of the empty row's class: the columns found in the
     * result (matched by name without regard to case) are converted to the row's column classes;
     * enums are found by their stored code.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Row> RowMapper<T> createMapper(T emptyRow) {
        Class<?>[] classes = emptyRow.getClasses();
        return (rs, rowNum) -> {
            T row = (T) emptyRow.newInstance();
            ResultSetMetaData metaData = rs.getMetaData();
            for (int column = 1; column <= metaData.getColumnCount(); column++) {
                int index = indexOf(row, metaData.getColumnLabel(column), -1);
                if (index >= 0) {
                    row.setColumnValue(index, readValue(rs, column, classes[index]));
                }
            }
            return row;
        };
    }

    /**
     * A SHA-256 hex digest over the values of the given columns, in the given order: enums by
     * code, timestamps by epoch milliseconds, collections element by element, null distinct from
     * every text.
     */
    public static String checksum(Row row, int... indexes) {
        StringBuilder text = new StringBuilder();
        for (int index : indexes) {
            text.append(checksumText(row.getGenericColumnValue(index))).append('\u001f');
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw CommonException.build(ex);
        }
    }

    /**
     * Whether some row holds the same values as the given row in every given column.
     */
    public static boolean contains(Collection<? extends Row> rows, Row row, int... indexes) {
        return rows.stream().anyMatch(other -> Arrays.stream(indexes)
                .allMatch(index -> Objects.equals(other.getGenericColumnValue(index), row.getGenericColumnValue(index))));
    }

    private static String condition(String column, Object value) {
        if (Objects.isNull(value)) {
            return null;
        }
        String name = quote(column);
        if (value == Row.NULL_VALUE) {
            return name + " IS NULL";
        }
        if (value instanceof Condition condition) {
            Object inner = condition.getValue();
            if (Objects.isNull(inner) || inner == Row.NULL_VALUE) {
                return name + " IS NOT NULL";
            }
            return inner instanceof Collection ? name + " NOT IN (:" + column + ")" : name + " <> :" + column;
        }
        return value instanceof Collection ? name + " IN (:" + column + ")" : name + " = :" + column;
    }

    private static Object toSqlValue(Object value) {
        if (value instanceof Collection<?> collection) {
            return collection.stream().map(RowUtils::toSqlValue).collect(Collectors.toList());
        }
        if (value instanceof Enum<?> constant) {
            return code(constant);
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof java.util.Date || value instanceof byte[]) {
            return value;
        }
        return value.toString();
    }

    /**
     * The code an enum constant is stored under: its {@code getCode()} when it has one, else its
     * name.
     */
    private static Object code(Enum<?> constant) {
        try {
            Method getCode = constant.getDeclaringClass().getMethod("getCode");
            return getCode.invoke(constant);
        } catch (NoSuchMethodException ex) {
            return constant.name();
        } catch (ReflectiveOperationException ex) {
            throw CommonException.build(ex, "Cannot read the code of %s", constant);
        }
    }

    private static Object readValue(ResultSet rs, int column, Class<?> type) throws SQLException {
        if (Objects.isNull(rs.getObject(column))) {
            return null;
        }
        Class<?> boxed = box(type);
        if (boxed.isEnum()) {
            String text = rs.getString(column);
            for (Object constant : boxed.getEnumConstants()) {
                Object code = code((Enum<?>) constant);
                if (Objects.equals(String.valueOf(code), text) || Objects.equals(String.valueOf(code), text.trim())) {
                    return constant;
                }
            }
            throw CommonException.newBuilder().setCode(com.company.product.exception.ExceptionCode.CONVERT)
                    .setMessage("No %s has the code \"%s\"", boxed.getSimpleName(), text).build();
        }
        if (boxed == String.class || Number.class.isAssignableFrom(boxed) || boxed == Boolean.class
                || java.util.Date.class.isAssignableFrom(boxed) || boxed == byte[].class) {
            return rs.getObject(column, boxed);
        }
        try {
            Method valueOf = boxed.getMethod("valueOf", String.class);
            if (Modifier.isStatic(valueOf.getModifiers()) && boxed.isAssignableFrom(valueOf.getReturnType())) {
                return valueOf.invoke(null, rs.getString(column));
            }
        } catch (NoSuchMethodException ex) {
            // no text form: the value is taken as the driver gives it
        } catch (ReflectiveOperationException ex) {
            throw CommonException.newBuilder().setCause(ex).setCode(com.company.product.exception.ExceptionCode.CONVERT)
                    .setMessage("Cannot read %s from \"%s\"", boxed.getSimpleName(), rs.getString(column)).build();
        }
        return rs.getObject(column);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return switch (type.getName()) {
            case "boolean" -> Boolean.class;
            case "long" -> Long.class;
            case "int" -> Integer.class;
            case "short" -> Short.class;
            case "double" -> Double.class;
            case "float" -> Float.class;
            case "byte" -> Byte.class;
            default -> Character.class;
        };
    }

    private static String checksumText(Object value) {
        if (Objects.isNull(value)) {
            return "\u0000";
        }
        if (value instanceof java.util.Date date) {
            return Long.toString(date.getTime());
        }
        if (value instanceof Enum<?> constant) {
            return String.valueOf(code(constant));
        }
        if (value instanceof Collection<?> collection) {
            return collection.stream().map(RowUtils::checksumText).collect(Collectors.joining("\u001e", "[", "]"));
        }
        return value.toString();
    }

    private static int indexOf(Row row, String column) {
        int index = indexOf(row, column, -1);
        if (index < 0) {
            throw CommonException.build("Table \"%s\" has no column \"%s\"", row.getTableName(), column);
        }
        return index;
    }

    private static int indexOf(Row row, String column, int missing) {
        String[] names = row.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        return missing;
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static String[] nonNull(String[] columns) {
        return Objects.requireNonNullElse(columns, new String[0]);
    }
}
