package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses with gzip what the wrapped serializer writes, and inflates what it reads.
 */
public class GZipSerializerWrapper<T> implements Serializer<T> {

    private final Serializer<T> serializer;

    private GZipSerializerWrapper(Serializer<T> serializer) {
        this.serializer = serializer;
    }

    public static <T> GZipSerializerWrapper<T> wrap(Serializer<T> serializer) {
        return new GZipSerializerWrapper<T>(serializer);
    }

    @Override
    public void serialize(T object, OutputStream out) throws Exception {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        serializer.serialize(object, gzip);
        // finish writes the trailer but leaves the caller's stream open
        gzip.finish();
    }

    @Override
    public T deserialize(InputStream in) throws Exception {
        return serializer.deserialize(new GZIPInputStream(in));
    }
}
