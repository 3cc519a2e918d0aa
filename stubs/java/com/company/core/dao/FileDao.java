// Stand-in for the host's blob store: files under the repository folder by point id, row id and blob prefix.
package com.company.core.dao;

import com.company.core.dao.model.PointRow;
import com.company.core.util.RepositoryUtil;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.row.Row;
import com.company.product.util.FileUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * A blob is {@code <repository>/blobs/<point id>/<row id>/<prefix>content.blob}. Objects are stored
 * as JSON; objects that older builds wrote in Java serialization are read back too. The readers'
 * {@code v3} flag is not needed: the content tells its format.
 */
public class FileDao extends BaseDao {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final int BLOCK_SIZE = 64 * 1024;

    /**
     * The blob's file, whether or not it exists.
     */
    public File getFile(Row row, PointRow pointRow, BlobPrefix prefix) {
        Object rowId = row.getGenericColumnValue(row.getPrimaryIndexes()[0]);
        return new File(getRowFolder(pointRow.getId(), String.valueOf(rowId)), prefix.getPrefix() + "content.blob");
    }

    public void save(byte[] content, PointRow pointRow, Row row, BlobPrefix prefix) {
        save(new ByteArrayInputStream(content), pointRow, row, prefix);
    }

    /**
     * Writes the stream to the blob, replacing what it held; the stream is not closed.
     */
    public void save(InputStream content, PointRow pointRow, Row row, BlobPrefix prefix) {
        File file = getFile(row, pointRow, prefix);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw CommonException.build(ex, "Can't write blob \"%s\"", file);
        }
    }

    /**
     * The blob as the type: a Java-serialized object (as older builds stored attachments) or JSON.
     * Content that does not convert to the type throws a CONVERT exception.
     */
    public <T> T read(Row row, PointRow pointRow, Class<T> type, boolean v3, BlobPrefix prefix) {
        byte[] content = readFull(row, pointRow, v3, prefix);
        try {
            Object value = FileUtils.isSerialized(content) ? FileUtils.deserialize(content)
                    : MAPPER.readValue(content, type);
            return type.cast(value);
        } catch (IOException | ClassCastException | CommonException ex) {
            throw CommonException.newBuilder().setCode(ExceptionCode.CONVERT).setCause(ex)
                    .setMessage("Can't convert blob of \"%s\" to %s", row, type.getSimpleName()).build();
        }
    }

    public byte[] readFull(Row row, PointRow pointRow, boolean v3, BlobPrefix prefix) {
        File file = getFile(row, pointRow, prefix);
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            throw CommonException.build(ex, "Can't read blob \"%s\"", file);
        }
    }

    /**
     * Hands the blob to the consumer block by block.
     */
    public void readTo(Row row, PointRow pointRow, Consumer<byte[]> consumer, boolean v3, BlobPrefix prefix) {
        File file = getFile(row, pointRow, prefix);
        try (InputStream is = Files.newInputStream(file.toPath())) {
            readTo(is, consumer);
        } catch (IOException ex) {
            throw CommonException.build(ex, "Can't read blob \"%s\"", file);
        }
    }

    /**
     * Hands the stream to the consumer in blocks of up to 64 KB, each a new array; the stream is
     * not closed.
     */
    public void readTo(InputStream is, Consumer<byte[]> consumer) {
        byte[] buffer = new byte[BLOCK_SIZE];
        try {
            for (int read = is.readNBytes(buffer, 0, BLOCK_SIZE); read > 0; read = is.readNBytes(buffer, 0, BLOCK_SIZE)) {
                consumer.accept(Arrays.copyOf(buffer, read));
            }
        } catch (IOException ex) {
            throw CommonException.build(ex, "Can't read blob stream");
        }
    }

    /**
     * Moves the blobs of a row from one point to another, as its row moves.
     */
    public void move(String fromPointId, String toPointId, String rowId) {
        File from = getRowFolder(fromPointId, rowId);
        if (!from.exists()) {
            return;
        }
        File to = getRowFolder(toPointId, rowId);
        try {
            Files.createDirectories(to.getParentFile().toPath());
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw CommonException.build(ex, "Can't move blobs of \"%s\"", rowId);
        }
    }

    /**
     * The folder holding the blobs of a point's rows.
     */
    public File getPointFolder(String pointId) {
        return new File(new File(RepositoryUtil.getRepositoryFolder(getSessionFactory()), "blobs"), pointId);
    }

    private File getRowFolder(String pointId, String rowId) {
        return new File(getPointFolder(pointId), rowId);
    }
}
