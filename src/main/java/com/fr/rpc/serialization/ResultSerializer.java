package com.fr.rpc.serialization;

import com.fr.rpc.FineResult;
import com.fr.rpc.Result;
import com.fr.serialization.JDKSerializer;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerHelper;
import com.fr.serialization.SerializerSummaryAdaptor;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes a {@link Result}: its value through the value serializer (the default summary unless one
 * is given), its exception through JDK serialization. Reading checks classes against the
 * blacklist, as {@link InvocationSerializer} does.
 */
public class ResultSerializer implements Serializer<Result> {

    private static final ResultSerializer DEFAULT = new ResultSerializer();

    public static ResultSerializer getDefault() {
        return DEFAULT;
    }

    private final Serializer<Object> valueSerializer;

    private ResultSerializer() {
        this(null);
    }

    public ResultSerializer(Serializer<Object> valueSerializer) {
        if (valueSerializer == null) {
            valueSerializer = SerializerSummaryAdaptor.get();
        }
        this.valueSerializer = valueSerializer;
    }

    @Override
    public void serialize(Result result, OutputStream out) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(SerializerHelper.serialize(result.get(), valueSerializer));
        oos.writeObject(result.getException());
        oos.flush();
    }

    @Override
    public Result deserialize(InputStream in) throws Exception {
        ObjectInputStream ois = new JDKSerializer.CustomObjectInputStream(in);
        byte[] value = (byte[]) ois.readObject();
        Throwable exception = (Throwable) ois.readObject();
        FineResult result = new FineResult();
        result.setResult(SerializerHelper.deserialize(value, valueSerializer));
        result.setException(exception);
        return result;
    }
}
