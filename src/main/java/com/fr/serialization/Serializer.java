package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object of its type to a stream and reads it back.
 */
public interface Serializer<T> {

    void serialize(T object, OutputStream out) throws Exception;

    T deserialize(InputStream in) throws Exception;
}
