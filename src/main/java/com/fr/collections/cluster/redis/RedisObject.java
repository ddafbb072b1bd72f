package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineCollectionObject;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Base of the Redis collections: the names of an object's keys, the codecs of its values and the
 * store commands, each run on a connection borrowed from the pool.
 * <p>
 * Names: {@link #prefixName} puts a prefix before a name and wraps the name in a hash tag, so that
 * the keys derived from one name (see {@link #suffixName}) sit in one cluster slot.
 */
public abstract class RedisObject implements FineCollectionObject {

    /**
     * Tells this program's nodes apart in lock and waiter ids.
     */
    private static final String NODE_ID = UUID.randomUUID().toString();

    /**
     * A script's answer for success.
     */
    public static final Long RET_SUCCESS_OBJ = 1L;

    public static final Convertor<Integer> INT_CONVERTOR = new Convertor<Integer>(0) {
        @Override
        protected Integer doConvert(String s) {
            return Integer.valueOf(s);
        }
    };

    public static final Convertor<Long> LONG_CONVERTOR = new Convertor<Long>(0L) {
        @Override
        protected Long doConvert(String s) {
            return Long.valueOf(s);
        }
    };

    public static final Convertor<Boolean> BOOLEAN_CONVERTOR = new Convertor<Boolean>(false) {
        @Override
        protected Boolean doConvert(String s) {
            return "1".equals(s) || "true".equalsIgnoreCase(s) || "OK".equals(s);
        }
    };

    public static final Convertor<String> STRING_CONVERTOR = new Convertor<String>(null) {
        @Override
        protected String doConvert(String s) {
            return s;
        }
    };

    /**
     * A number kept as text, such as a counter read with GET.
     */
    public static final Convertor<Integer> STRING_INTEGER_CONVERTOR = INT_CONVERTOR;

    /**
     * RPUSH answers the new length: anything above 0 means the element went in.
     */
    public static final Convertor<Boolean> RPUSH_BOOLEAN = new Convertor<Boolean>(false) {
        @Override
        protected Boolean doConvert(String s) {
            return Long.parseLong(s) > 0;
        }
    };

    protected final String name;
    protected final String originalName;
    protected final String keyPrefix;
    protected final String nodeId = NODE_ID;
    protected final byte[] nameBytes;
    protected final Codec codec = Codec.SERIALIZATION;

    private final StoreCollectionsClient collectionsClient;
    private final FineStorePool pool;

    public RedisObject(String path, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        this.name = path;
        this.originalName = path;
        this.collectionsClient = collectionsClient;
        this.pool = pool;
        RedisCollectionConfig config = collectionsClient.getConfig();
        this.keyPrefix = config == null ? "" : config.getKeyPrefix();
        this.nameBytes = encodeString(getSaveName());
    }

    public String getName() {
        return name;
    }

    /**
     * The key the object is kept under.
     */
    public String getSaveName() {
        return prefixName(keyPrefix, name);
    }

    public StoreCollectionsClient getCollectionsClient() {
        return collectionsClient;
    }

    public FineStorePool getPool() {
        return pool;
    }

    public RedisCollectionConfig getConfig() {
        return collectionsClient.getConfig();
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public String getScriptById(String id) {
        return collectionsClient.getScriptById(id);
    }

    public String getScriptById(String group, String id) {
        return collectionsClient.getScriptById(group, id);
    }

    /**
     * "p", "n" gives "p:{n}"; a name that holds a hash tag already is kept as it is: "p:a:{n}".
     */
    protected String prefixName(String prefix, String name) {
        if (name.contains("{")) {
            return prefix + ":" + name;
        }
        return prefix + ":{" + name + "}";
    }

    /**
     * "n", "s" gives "{n}:s", in the slot of every other key named after n.
     */
    protected String suffixName(String name, String suffix) {
        if (name.contains("{")) {
            return name + ":" + suffix;
        }
        return "{" + name + "}:" + suffix;
    }

    //---------------------------------------------codecs-----------------------------------------------------------

    protected byte[] encodeString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    protected byte[] encodeIntParameter(int i) {
        return encodeString(String.valueOf(i));
    }

    protected byte[] encodeLongParameter(long l) {
        return encodeString(String.valueOf(l));
    }

    protected byte[] encodeDoubleParameter(double d) {
        return encodeString(String.valueOf(d));
    }

    protected byte[] encodeValue(Object o) {
        return encodeValue(o, codec.getValueEncoder());
    }

    protected byte[] encodeValue(Object o, Encoder encoder) {
        return encoder.encode(o);
    }

    protected List<byte[]> encodeParameters(Collection<?> values) {
        List<byte[]> params = new ArrayList<byte[]>(values.size());
        for (Object value : values) {
            params.add(encodeValue(value));
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    protected <T> T decodeValue(byte[] bytes) {
        return (T) decodeValue(bytes, codec.getValueDecoder());
    }

    @SuppressWarnings("unchecked")
    protected <T> T decodeValue(byte[] bytes, Decoder decoder) {
        return bytes == null ? null : (T) decoder.decode(bytes);
    }

    protected <T> List<T> decodeValues(Collection<byte[]> values) {
        List<T> list = new ArrayList<T>();
        if (values != null) {
            for (byte[] value : values) {
                list.add(this.<T>decodeValue(value));
            }
        }
        return list;
    }

    protected void checkKey(Object key) {
        if (key == null) {
            throw new NullPointerException("[Cluster] key can't be null");
        }
    }

    protected void checkValue(Object value) {
        if (value == null) {
            throw new NullPointerException("[Cluster] value can't be null");
        }
    }

    protected List<byte[]> toNameBytesList() {
        return Collections.singletonList(nameBytes);
    }

    /**
     * @return whether there was anything to delete
     */
    protected boolean delete() {
        return del(nameBytes) > 0;
    }

    //---------------------------------------------commands---------------------------------------------------------

    protected <T> T execute(Function<FineStore, T> command) {
        FineStore store = pool.getResource();
        try {
            return command.apply(store);
        } finally {
            store.close();
        }
    }

    protected Long hlen(byte[] key) {
        return execute(store -> store.hlen(key));
    }

    protected Long del(byte[] key) {
        return execute(store -> store.del(key));
    }

    protected boolean hexists(byte[] key, byte[] field) {
        return execute(store -> store.hexists(key, field));
    }

    protected boolean hexists(String key, String field) {
        return execute(store -> store.hexists(key, field));
    }

    protected byte[] hget(byte[] key, byte[] field) {
        return execute(store -> store.hget(key, field));
    }

    protected String hget(String key, String field) {
        return execute(store -> store.hget(key, field));
    }

    protected void hmset(byte[] key, Map<byte[], byte[]> hash) {
        execute(store -> {
            store.hmset(key, hash);
            return null;
        });
    }

    protected FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params) {
        return execute(store -> store.hscan(key, cursor, params));
    }

    protected Long llen(byte[] key) {
        return execute(store -> store.llen(key));
    }

    protected Long rpush(byte[] key, byte[]... values) {
        return execute(store -> store.rpush(key, values));
    }

    protected Long lrem(byte[] key, int count, byte[] value) {
        return execute(store -> store.lrem(key, count, value));
    }

    protected byte[] lindex(byte[] key, int index) {
        return execute(store -> store.lindex(key, index));
    }

    protected byte[] lpop(byte[] key) {
        return execute(store -> store.lpop(key));
    }

    protected List<byte[]> lrange(byte[] key, int start, int stop) {
        return execute(store -> store.lrange(key, start, stop));
    }

    protected void ltrim(byte[] key, int start, int stop) {
        execute(store -> {
            store.ltrim(key, start, stop);
            return null;
        });
    }

    protected boolean exists(String key) {
        return execute(store -> store.exists(key));
    }

    protected Long pexpire(byte[] key, int milliseconds) {
        return execute(store -> store.pexpire(key, milliseconds));
    }

    /**
     * @return the value as text, null when the key is not set
     */
    protected String get(byte[] key) {
        byte[] value = execute(store -> store.get(key));
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    protected Object eval(byte[] script, int keyCount, byte[]... params) {
        return execute(store -> store.eval(script, keyCount, params));
    }

    protected Object eval(byte[] script, List<byte[]> keys, List<byte[]> args) {
        return execute(store -> store.eval(script, keys, args));
    }

    //---------------------------------------------types------------------------------------------------------------

    /**
     * Reads a reply (a number, bytes or text) as T; null gives the default.
     */
    public abstract static class Convertor<T> {

        private final T defaultValue;

        Convertor(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        public T convert(Object o) {
            return convert(o, defaultValue);
        }

        public T convert(Object o, T defaultValue) {
            if (o == null) {
                return defaultValue;
            }
            if (o instanceof Boolean) {
                o = (Boolean) o ? 1L : 0L;
            }
            String s = o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : o.toString();
            return doConvert(s);
        }

        protected abstract T doConvert(String s);
    }

    public interface Encoder {
        byte[] encode(Object o);
    }

    public interface Decoder {
        Object decode(byte[] bytes);
    }

    /**
     * How keys and values of an object are turned into bytes.
     */
    public static class Codec {

        private static final Encoder SERIALIZE = o -> SerializationUtils.serialize((Serializable) o);
        private static final Decoder DESERIALIZE = SerializationUtils::deserialize;

        /**
         * Java serialization, which gives equal bytes for equal keys and values.
         */
        static final Codec SERIALIZATION = new Codec();

        public Encoder getValueEncoder() {
            return SERIALIZE;
        }

        public Decoder getValueDecoder() {
            return DESERIALIZE;
        }

        public Encoder getMapKeyEncoder() {
            return SERIALIZE;
        }

        public Decoder getMapKeyDecoder() {
            return DESERIALIZE;
        }

        public Encoder getMapValueEncoder() {
            return SERIALIZE;
        }

        public Decoder getMapValueDecoder() {
            return DESERIALIZE;
        }
    }
}
