// Stand-in for the host's blob cleanup: which row table owns each blob file name, so blobs of removed rows can go.
package com.company.core;

import com.company.core.data.SessionFactory;
import com.company.core.jdbc.RepositoryDatabase;
import com.company.product.exception.CommonException;
import com.company.product.row.Row;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public final class BlobCleanup {

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    private record Handler(Class<? extends Row> rowClass, int idIndex) {
    }

    private BlobCleanup() {
    }

    /**
     * Registers the blob file name (a blob prefix followed by "content.blob") as owned by the rows
     * of the class, matched by the column at idIndex.
     */
    public static void registerHandler(String key, Class<? extends Row> rowClass, int idIndex) {
        HANDLERS.put(key, new Handler(rowClass, idIndex));
    }

    /**
     * Deletes the registered blob files in the point folder whose owning row no longer exists,
     * then the row folders left empty.
     */
    public static void cleanup(SessionFactory<?, ?> sessionFactory, File pointFolder) {
        File[] rowFolders = pointFolder.listFiles(File::isDirectory);
        if (Objects.isNull(rowFolders)) {
            return;
        }
        RepositoryDatabase database = RepositoryDatabase.of(sessionFactory);
        for (File rowFolder : rowFolders) {
            HANDLERS.forEach((key, handler) -> {
                File blob = new File(rowFolder, key);
                if (blob.isFile() && !exists(database, handler, rowFolder.getName())) {
                    blob.delete();
                }
            });
            String[] left = rowFolder.list();
            if (Objects.nonNull(left) && left.length == 0) {
                rowFolder.delete();
            }
        }
    }

    private static boolean exists(RepositoryDatabase database, Handler handler, String rowId) {
        Row row;
        try {
            row = handler.rowClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw CommonException.build(ex, "Can't create a row of %s", handler.rowClass().getName());
        }
        database.ensureTable(row);
        Long count = database.getTemplate().queryForObject("SELECT COUNT(*) FROM \"" + row.getTableName() + "\" WHERE \""
                + row.getColumnNames()[handler.idIndex()] + "\" = :id", new MapSqlParameterSource("id", rowId), Long.class);
        return Objects.nonNull(count) && count > 0;
    }
}
