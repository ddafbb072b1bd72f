/*
 * Chooses a serializer for each object and frames the output so it can be read back. serialize
 * writes the chosen serializer's mark as a Java-serialized String, then lets that serializer write
 * the object. deserialize reads the mark and hands the rest of the stream to the serializer
 * registered under it. Serializers are tried in registration order, and null is always handled by
 * a built-in null serializer. wrap builds separate summaries that try the given serializers before
 * the shared default.
 */
package com.fr.serialization;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 序列化频道汇总
 */
public class SerializerSummary {

    private static final SerializerSummary INSTANCE = new SerializerSummary();

    /**
     * Kept outside the map, so null objects and their mark are handled even when no serializer is
     * registered.
     */
    private final CommonSerializer nullSerializer = new NullSerializer();
    /**
     * Keyed by mark. Insertion order decides which serializer wins in getQualified. Supplying a
     * mark that is already present replaces the serializer but keeps its old position.
     */
    private final Map<String, CommonSerializer> serializers = new LinkedHashMap<>();

    private SerializerSummary() {

    }

    public static SerializerSummary getDefault() {
        return INSTANCE;
    }

    public static Serializer<Object> wrap(CommonSerializer<?>... serializers) {
        if (serializers == null || serializers.length == 0) {
            return SerializerSummaryAdaptor.get();
        }
        // For example, wrap(a, b) gives a summary that tries a, then b, then the default summary
        // under the mark DefaultSummary. An object that only the default accepts is written as
        // that mark, then the default summary's own mark, then the data.
        SerializerSummary summary = new SerializerSummary();
        for (CommonSerializer serializer : serializers) {
            if (serializer != null) {
                summary.supply(serializer);
            }
        }
        summary.supply(asCommon(getDefault()));
        return SerializerSummaryAdaptor.wrap(summary);
    }

    synchronized void supply(CommonSerializer serializer) {
        if (serializer == null) {
            return;
        }

        String mark = serializer.mark();
        if (StringUtils.isBlank(mark)) {
            throw new RuntimeException("Invalid serializer mark.");
        }
        serializers.put(mark, serializer);
    }

    public void remove(CommonSerializer serializer) {
        if (serializer == null) {
            return;
        }
        String mark = serializer.mark();
        if (StringUtils.isBlank(mark)) {
            throw new RuntimeException("Invalid serializer mark.");
        }
        serializers.remove(mark);
    }


    public synchronized void complete() {
        // Appends the JDK fallback, so it is tried after every serializer supplied so far. If its
        // mark is already present, it keeps its earlier place.
        supply(new JDK());
    }

    public void reset() {
        serializers.clear();
    }

    public <T> void serialize(T object, OutputStream out) throws Exception {
        assert out != null;

        CommonSerializer<T> serializer = getQualified(object);
        try {
            if (serializer == null) {
                throw new SerializerNotFoundException(object);
            }

            // A fresh ObjectOutputStream writes its own stream header plus the mark. readMark
            // mirrors this with a fresh ObjectInputStream.
            new ObjectOutputStream(out).writeObject(serializer.mark());

            serializer.serialize(object, out);

        } catch (Exception e) {
            // Any failure, including no matching serializer, is rethrown as a
            // SerializationException. It names the serializer class, or has empty text, and
            // carries the original as cause.
            FineLoggerFactory.getLogger().error(object.getClass().getName() + " serialize failed.");
            SerializationException exception = serializer != null ? new SerializationException(serializer.getClass().getName()) : new SerializationException("");
            exception.initCause(e);
            throw exception;
        }
    }

    public <T> T deserialize(InputStream in) throws Exception {
        assert in != null;

        // readMark runs outside the try, so a malformed or unexpected mark surfaces as its own
        // exception rather than as a SerializationException.
        Serializer<T> serializer = getByMark(readMark(in));
        try {
            if (serializer == null) {
                throw new SerializerNotFoundException();
            }
            return serializer.deserialize(in);
        } catch (Exception e) {
            SerializationException exception = serializer != null ? new SerializationException(serializer.getClass().getName()) : new SerializationException("");
            exception.initCause(e);
            throw exception;
        }
    }

    private static String readMark(InputStream in) throws Exception {
        // Every class descriptor is rejected, so only a plain String or null can be read. A String
        // needs no class resolution, while any other object or array does.
        ObjectInputStream ois = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "Unexpected class in serializer mark");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in serializer mark");
            }
        };
        return (String) ois.readObject();
    }

    private <T> Serializer<T> getByMark(String mark) {
        // The null serializer is checked first, so a registered serializer cannot take over its
        // mark.
        if (nullSerializer.mark().equals(mark)) {
            return nullSerializer;
        }

        return serializers.get(mark);
    }

    public boolean accept(Object object) {
        return getQualified(object) != null;
    }

    private <T> CommonSerializer<T> getQualified(Object object) {
        if (object == null) {
            return nullSerializer;
        }

        for (Map.Entry<String, CommonSerializer> entry : serializers.entrySet()) {
            // Each serializer is used as a Filter. The first one in insertion order that accepts
            // the object wins, and null is returned if none does.
            if (Filters.accept((Filter) entry.getValue(), object)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static CommonSerializer asCommon(SerializerSummary summary) {
        return new CommonSerializer() {

            @Override
            public String mark() {
                // Fixed mark for data routed to the default summary. That summary then writes its
                // own mark too, so reading unwraps two marks.
                return "DefaultSummary";
            }

            @Override
            public void serialize(Object object, OutputStream out) throws Exception {
                summary.serialize(object, out);
            }

            @Override
            public Object deserialize(InputStream in) throws Exception {
                return summary.deserialize(in);
            }

            @Override
            public boolean accept(Object object) {
                return summary.accept(object);
            }
        };
    }

    private class NullSerializer extends AbstractCommonSerializer {

        @Override
        public void serialize(Object object, OutputStream out) throws Exception {
            assert object == null;
        }

        @Override
        public Object deserialize(InputStream in) throws Exception {
            // Reads nothing, because serialize writes only the mark for null.
            return null;
        }

        @Override
        public boolean accept(Object object) {
            return object == null;
        }
    }

    /**
     * 说明：JDK序列化
     */
    @Deprecated
    private static class JDK extends AbstractCommonSerializer<Serializable> {


        /**
         * Delegates to the shared JDKSerializer, so reading goes through its blacklist check. Its
         * mark comes from this class, not from JDKSerializer.
         */
        @Override
        public void serialize(Serializable serializable, OutputStream out) throws Exception {
            JDKSerializer.getInstance().serialize(serializable, out);
        }

        @Override
        public Serializable deserialize(InputStream in) throws Exception {
            return JDKSerializer.getInstance().deserialize(in);
        }

        @Override
        public boolean accept(Object object) {
            return JDKSerializer.getInstance().accept(object);
        }
    }

}
