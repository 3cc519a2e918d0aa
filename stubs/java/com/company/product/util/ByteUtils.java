// Stand-in for the host's byte helpers: an object as the JSON bytes the repository stores.
package com.company.product.util;

import com.company.product.exception.CommonException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public final class ByteUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private ByteUtils() {
    }

    /**
     * The object as JSON in UTF-8, as blobs store objects.
     */
    public static byte[] bytes(Object value) {
        try {
            return MAPPER.writeValueAsBytes(value);
        } catch (JsonProcessingException ex) {
            throw CommonException.build(ex, "Cannot write %s as JSON", value.getClass().getName());
        }
    }
}
