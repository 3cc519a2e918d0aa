// Stand-in for the host's file helpers.
package com.company.product.util;

import com.company.product.exception.CommonException;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The object a file holds in Java serialization; a file that holds none (raw content) is given
     * as its bytes in a {@link ByteString}. The caller's type is not checked here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(File file) {
        byte[] content = readAll(file);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content))) {
            return (T) in.readObject();
        } catch (StreamCorruptedException ex) {
            return (T) ByteString.copyFrom(content);
        } catch (IOException | ClassNotFoundException ex) {
            throw CommonException.build(ex, "Cannot read \"%s\"", file);
        }
    }

    public static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            throw CommonException.build(ex, "Cannot read \"%s\"", file);
        }
    }
}
