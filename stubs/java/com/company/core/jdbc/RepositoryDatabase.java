// Stand-in for the host's repository database: one H2 file database per repository folder, tables made from row row.
package com.company.core.jdbc;

import com.company.core.data.SessionFactory;
import com.company.core.util.RepositoryUtil;
import com.company.product.row.Row;

import java.io.File;
import java.sql.JDBCType;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The database of one repository folder ({@code <folder>/repository.mv.db}), its pool and template
 * are made once and kept for the life of the process. Identifiers keep their case and match
 * without regard to it, so quoted and unquoted column names both work.
 */
public final class RepositoryDatabase {

    private static final Map<String, RepositoryDatabase> DATABASES = new ConcurrentHashMap<>();

    private final DataSource dataSource;
    private final NamedParameterJdbcTemplate template;
    private final Set<String> tables = ConcurrentHashMap.newKeySet();

    private RepositoryDatabase(String folder) {
        new File(folder).mkdirs();
        dataSource = JdbcConnectionPool.create("jdbc:h2:file:" + new File(folder, "repository").getAbsolutePath()
                + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
        template = new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * The database of the session's repository folder.
     */
    public static RepositoryDatabase of(SessionFactory<?, ?> sessionFactory) {
        return DATABASES.computeIfAbsent(RepositoryUtil.getRepositoryFolder(sessionFactory).getAbsolutePath(),
                RepositoryDatabase::new);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public NamedParameterJdbcTemplate getTemplate() {
        return template;
    }

    /**
     * Creates the row's table unless it exists: the columns typed from the row's JDBC types, no
     * NOT NULL constraint, the primary key from its primary indexes.
     */
    public void ensureTable(Row row) {
        String table = row.getTableName();
        if (tables.contains(table)) {
            return;
        }
        synchronized (tables) {
            if (tables.contains(table)) {
                return;
            }
            String[] names = row.getColumnNames();
            JDBCType[] types = row.getColumnTypes();
            StringJoiner columns = new StringJoiner(", ");
            for (int i = 0; i < names.length; i++) {
                columns.add("\"" + names[i] + "\" " + sqlType(types[i]));
            }
            StringJoiner key = new StringJoiner(", ");
            for (int index : row.getPrimaryIndexes()) {
                key.add("\"" + names[index] + "\"");
            }
            if (key.length() > 0) {
                columns.add("PRIMARY KEY (" + key + ")");
            }
            template.getJdbcTemplate().execute("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + columns + ")");
            tables.add(table);
        }
    }

    /**
     * Codes of any length go in character columns, and large objects are kept as plain values so
     * that rows read them back as strings and byte arrays.
     */
    private static String sqlType(JDBCType type) {
        return switch (type) {
            case CHAR, NCHAR, VARCHAR, NVARCHAR, LONGVARCHAR, LONGNVARCHAR, CLOB, NCLOB -> "VARCHAR";
            case BINARY, VARBINARY, LONGVARBINARY, BLOB -> "VARBINARY";
            case BIT -> "BOOLEAN";
            case TIMESTAMP_WITH_TIMEZONE -> "TIMESTAMP WITH TIME ZONE";
            case TIME_WITH_TIMEZONE -> "TIME WITH TIME ZONE";
            case OTHER, JAVA_OBJECT -> "JAVA_OBJECT";
            default -> type.getName();
        };
    }
}
