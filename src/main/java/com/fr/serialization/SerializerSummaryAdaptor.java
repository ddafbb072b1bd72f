package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link SerializerSummary} seen as a plain {@link Serializer}: each object goes through the
 * summary's serializer that accepts it, behind that serializer's mark.
 */
public class SerializerSummaryAdaptor implements Serializer<Object> {

    private static final SerializerSummaryAdaptor DEFAULT = new SerializerSummaryAdaptor(SerializerSummary.getDefault());

    private final SerializerSummary summary;

    private SerializerSummaryAdaptor(SerializerSummary summary) {
        this.summary = summary;
    }

    /**
     * The adaptor of the default summary.
     */
    public static Serializer<Object> get() {
        return DEFAULT;
    }

    public static Serializer<Object> wrap(SerializerSummary summary) {
        return new SerializerSummaryAdaptor(summary);
    }

    @Override
    public void serialize(Object object, OutputStream out) throws Exception {
        summary.serialize(object, out);
    }

    @Override
    public Object deserialize(InputStream in) throws Exception {
        return summary.deserialize(in);
    }
}
