// Stand-in for the host's file helpers.
package com.company.product.util;

import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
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
        return (T) (isSerialized(content) ? deserialize(content) : ByteString.copyFrom(content));
    }

    public static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            throw CommonException.build(ex, "Cannot read \"%s\"", file);
        }
    }

    /**
     * Whether the content starts as a Java serialization stream does.
     */
    public static boolean isSerialized(byte[] content) {
        return content.length > 1 && content[0] == (byte) 0xAC && content[1] == (byte) 0xED;
    }

    /**
     * The object of a Java serialization stream; a stream that does not read back throws a
     * CONVERT exception.
     */
    public static Object deserialize(byte[] content) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw CommonException.newBuilder().setCode(ExceptionCode.CONVERT).setCause(ex)
                    .setMessage("Cannot read a serialized object").build();
        }
    }
}
