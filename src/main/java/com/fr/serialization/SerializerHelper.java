package com.fr.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Byte-array forms of {@link Serializer}.
 */
public class SerializerHelper {

    private SerializerHelper() {
    }

    public static <T> byte[] serialize(T object, Serializer<T> serializer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serialize(object, out);
        out.flush();
        return out.toByteArray();
    }

    public static <T> T deserialize(byte[] bytes, Serializer<T> serializer) throws Exception {
        return serializer.deserialize(new ByteArrayInputStream(bytes));
    }
}
