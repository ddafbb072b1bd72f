/*
 * Serializes an RPC invocation as two Java objects. The first is a pack holding the declaring
 * class name, the method name, the parameter types, and each argument serialized separately by a
 * pluggable parameter serializer. The second is the metadata map. deserialize reads both in the
 * same order and rebuilds each argument with the same parameter serializer. It then finds the
 * method by name and parameter types and copies the metadata into the new invocation. Both sides
 * must use matching parameter serializers for arguments to round-trip.
 */
package com.fr.rpc.serialization;

import com.fr.invoke.Reflect;
import com.fr.rpc.Invocation;
import com.fr.serialization.JDKSerializer;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerHelper;
import com.fr.serialization.SerializerSummaryAdaptor;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

public class InvocationSerializer implements Serializer<Invocation> {

    private static final InvocationSerializer DEFAULT = new InvocationSerializer();

    public static InvocationSerializer getDefault() {
        return DEFAULT;
    }

    /**
     * Serializer for individual arguments; a null passed to the constructor falls back to
     * SerializerSummaryAdaptor.get(), which is what the default instance uses.
     */
    private final Serializer<Object> paramSerializer;

    private InvocationSerializer() {
        this(null);
    }

    public InvocationSerializer(Serializer<Object> paramSerializer) {
        if (paramSerializer == null) {
            paramSerializer = SerializerSummaryAdaptor.get();
        }
        this.paramSerializer = paramSerializer;
    }

    private byte[][] writeParams(Object[] params) throws Exception {
        // A null argument array becomes an empty array, so the receiver gets zero arguments rather
        // than null. Otherwise each argument becomes its own byte array, three arguments giving
        // three arrays in the same order.
        if (params == null) {
            return new byte[0][];
        }
        byte[][] result = new byte[params.length][];
        for (int i = 0; i < params.length; i++) {
            result[i] = SerializerHelper.serialize(params[i], paramSerializer);
        }
        return result;
    }


    @Override
    public void serialize(Invocation invocation, OutputStream out) throws Exception {
        Method method = invocation.getMethod();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(new InvocationPack(
                method.getDeclaringClass().getName(),
                method.getName(),
                method.getParameterTypes(),
                writeParams(invocation.getParams()))
        );
        oos.writeObject(invocation.getMetadata());
    }

    @Override
    public Invocation deserialize(InputStream in) throws Exception {
        ObjectInputStream ois = new JDKSerializer.CustomObjectInputStream(in);
        InvocationPack pack = (InvocationPack) ois.readObject();
        // The metadata map is the second object in the stream, matching the write order in
        // serialize.
        Map<String, Object> metadata = (Map<String, Object>) ois.readObject();

        Invocation invocation = pack.toInvocation(readParams(pack.params));
        // The metadata is copied into the invocation's own map instead of replacing it, so entries
        // already present in that map stay unless overwritten.
        invocation.getMetadata().putAll(metadata);
        return invocation;
    }

    private Object[] readParams(byte[][] params) throws Exception {
        Object[] result = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            result[i] = SerializerHelper.deserialize(params[i], paramSerializer);
        }
        return result;
    }


    private static class InvocationPack implements Serializable {

        /**
         * A fixed serialVersionUID keeps the pack readable across builds as long as the field
         * layout stays compatible.
         */
        private static final long serialVersionUID = -7570816405484554698L;

        private final String declareClassName;
        private final String methodName;
        private final Class<?>[] paramTypes;
        private final byte[][] params;

        InvocationPack(String declareClassName, String methodName, Class<?>[] paramTypes, byte[][] params) {
            // These checks run only when assertions are enabled on the JVM.
            assert StringUtils.isNotBlank(declareClassName);
            assert StringUtils.isNotBlank(methodName);
            this.declareClassName = declareClassName;
            this.methodName = methodName;
            this.paramTypes = paramTypes;
            this.params = params;
        }

        /**
         * The declaring class is looked up by name through GeneralUtils.classForName, called
         * reflectively. getDeclaredMethod finds only methods declared directly on that class,
         * which matches the declaring class name recorded by serialize.
         */
        Invocation toInvocation(Object[] args) throws Exception {
            return Invocation.create(
                    ((Class) Reflect.on("com.fr.general.GeneralUtils")
                            .call("classForName", declareClassName).get()
                    )
                            .getDeclaredMethod(methodName, paramTypes),
                    args
            );
        }
    }
}
