package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.pubsub.FinePubSub;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.Protocol.Command;
import redis.clients.jedis.commands.ProtocolCommand;
import redis.clients.jedis.util.SafeEncoder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store commands over Jedis, each sent under its (possibly renamed) name through
 * {@link #call}.
 */
public abstract class AbstractJedisStore implements FineStore {

    /**
     * Sends one command and answers its raw reply.
     */
    protected abstract Object call(ProtocolCommand command, byte[]... args);

    /**
     * Subscribes on a connection of its own, blocking until the last channel is unsubscribed.
     */
    protected abstract void doSubscribe(JedisPubSub pubSub, String... channels);

    protected Object call(Command command, byte[]... args) {
        return call(Protocol.command(command), args);
    }

    protected static byte[] bytes(String s) {
        return SafeEncoder.encode(s);
    }

    protected static byte[] bytes(long l) {
        return SafeEncoder.encode(String.valueOf(l));
    }

    private static String string(Object reply) {
        return reply == null ? null : SafeEncoder.encode((byte[]) reply);
    }

    private static Long number(Object reply) {
        return (Long) reply;
    }

    private static Boolean bool(Object reply) {
        return reply != null && (Long) reply == 1L;
    }

    @SuppressWarnings("unchecked")
    private static List<byte[]> list(Object reply) {
        return reply == null ? new ArrayList<byte[]>() : (List<byte[]>) reply;
    }

    @Override
    public Long hlen(byte[] key) {
        return number(call(Command.HLEN, key));
    }

    @Override
    public Long hlen(String key) {
        return hlen(bytes(key));
    }

    @Override
    public Boolean hexists(byte[] key, byte[] field) {
        return bool(call(Command.HEXISTS, key, field));
    }

    @Override
    public Boolean hexists(String key, String field) {
        return hexists(bytes(key), bytes(field));
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        return (byte[]) call(Command.HGET, key, field);
    }

    @Override
    public String hget(String key, String field) {
        return string(hget(bytes(key), bytes(field)));
    }

    @Override
    public void hmset(byte[] key, Map<byte[], byte[]> hash) {
        List<byte[]> args = new ArrayList<byte[]>();
        args.add(key);
        for (Map.Entry<byte[], byte[]> entry : hash.entrySet()) {
            args.add(entry.getKey());
            args.add(entry.getValue());
        }
        call(Command.HMSET, args.toArray(new byte[0][]));
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        List<byte[]> reply = list(call(Command.HGETALL, key));
        Map<byte[], byte[]> map = new HashMap<byte[], byte[]>();
        for (int i = 0; i + 1 < reply.size(); i += 2) {
            map.put(reply.get(i), reply.get(i + 1));
        }
        return map;
    }

    @Override
    public Set<byte[]> hkeys(byte[] key) {
        return new LinkedHashSet<byte[]>(list(call(Command.HKEYS, key)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params) {
        List<Object> reply = (List<Object>) call(Command.HSCAN, key, cursor, bytes("COUNT"), bytes(params.getCount()));
        List<byte[]> flat = (List<byte[]>) reply.get(1);
        List<Map.Entry<byte[], byte[]>> entries = new ArrayList<Map.Entry<byte[], byte[]>>();
        for (int i = 0; i + 1 < flat.size(); i += 2) {
            entries.add(new AbstractMap.SimpleImmutableEntry<byte[], byte[]>(flat.get(i), flat.get(i + 1)));
        }
        return new FineScanResult<Map.Entry<byte[], byte[]>>(string(reply.get(0)), entries);
    }

    @Override
    public Long del(byte[] key) {
        return number(call(Command.DEL, key));
    }

    @Override
    public Boolean exists(String key) {
        return bool(call(Command.EXISTS, bytes(key)));
    }

    @Override
    public Long pexpire(byte[] key, long milliseconds) {
        return number(call(Command.PEXPIRE, key, bytes(milliseconds)));
    }

    @Override
    public byte[] get(byte[] key) {
        return (byte[]) call(Command.GET, key);
    }

    @Override
    public void set(byte[] key, byte[] value) {
        call(Command.SET, key, value);
    }

    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        return (byte[]) call(Command.GETSET, key, value);
    }

    @Override
    public Long incrBy(byte[] key, long increment) {
        return number(call(Command.INCRBY, key, bytes(increment)));
    }

    @Override
    public Long setnx(byte[] key, byte[] value) {
        return number(call(Command.SETNX, key, value));
    }

    @Override
    public Long llen(byte[] key) {
        return number(call(Command.LLEN, key));
    }

    @Override
    public Long rpush(byte[] key, byte[]... values) {
        return number(call(Command.RPUSH, prepend(key, values)));
    }

    @Override
    public Long lrem(byte[] key, long count, byte[] value) {
        return number(call(Command.LREM, key, bytes(count), value));
    }

    @Override
    public byte[] lindex(byte[] key, long index) {
        return (byte[]) call(Command.LINDEX, key, bytes(index));
    }

    @Override
    public byte[] lpop(byte[] key) {
        return (byte[]) call(Command.LPOP, key);
    }

    @Override
    public List<byte[]> lrange(byte[] key, long start, long stop) {
        return list(call(Command.LRANGE, key, bytes(start), bytes(stop)));
    }

    @Override
    public void ltrim(byte[] key, long start, long stop) {
        call(Command.LTRIM, key, bytes(start), bytes(stop));
    }

    @Override
    public Long sadd(byte[] key, byte[]... members) {
        return number(call(Command.SADD, prepend(key, members)));
    }

    @Override
    public Long srem(byte[] key, byte[]... members) {
        return number(call(Command.SREM, prepend(key, members)));
    }

    @Override
    public Boolean sismember(byte[] key, byte[] member) {
        return bool(call(Command.SISMEMBER, key, member));
    }

    @Override
    public Long scard(byte[] key) {
        return number(call(Command.SCARD, key));
    }

    @Override
    public Set<byte[]> smembers(byte[] key) {
        return new LinkedHashSet<byte[]>(list(call(Command.SMEMBERS, key)));
    }

    @Override
    public Set<String> smembers(String key) {
        Set<String> members = new LinkedHashSet<String>();
        for (byte[] member : smembers(bytes(key))) {
            members.add(SafeEncoder.encode(member));
        }
        return members;
    }

    @Override
    public Object eval(byte[] script, int keyCount, byte[]... params) {
        byte[][] args = new byte[params.length + 2][];
        args[0] = script;
        args[1] = bytes(keyCount);
        System.arraycopy(params, 0, args, 2, params.length);
        return call(Command.EVAL, args);
    }

    @Override
    public Object eval(byte[] script, List<byte[]> keys, List<byte[]> args) {
        List<byte[]> params = new ArrayList<byte[]>(keys);
        params.addAll(args);
        return eval(script, keys.size(), params.toArray(new byte[0][]));
    }

    @Override
    public Object eval(String script, int keyCount, String... params) {
        return eval(bytes(script), keyCount, SafeEncoder.encodeMany(params));
    }

    @Override
    public Long publish(String channel, String message) {
        return number(call(Command.PUBLISH, bytes(channel), bytes(message)));
    }

    @Override
    public String ping() {
        return string(call(Command.PING));
    }

    @Override
    public void subscribe(final FinePubSub finePubSub, String... channels) {
        doSubscribe(new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                finePubSub.onMessage(channel, message);
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                // Handed over only now: before the subscription stands, the client cannot
                // unsubscribe.
                if (finePubSub.getPubSubClient() != this) {
                    finePubSub.setPubSubClient(this);
                }
                finePubSub.onSubscribe(channel, subscribedChannels);
            }

            @Override
            public void onUnsubscribe(String channel, int subscribedChannels) {
                finePubSub.onUnsubscribe(channel, subscribedChannels);
            }
        }, channels);
    }

    private static byte[][] prepend(byte[] key, byte[]... values) {
        byte[][] args = new byte[values.length + 1][];
        args[0] = key;
        System.arraycopy(values, 0, args, 1, values.length);
        return args;
    }

    /**
     * A transaction whose writes each become one command; the stores differ only in how a command
     * is queued, run and dropped.
     */
    protected abstract static class CommandTransaction implements FineStoreTransaction {

        protected abstract void queue(Command command, byte[]... args);

        @Override
        public void hset(byte[] key, byte[] field, byte[] value) {
            queue(Command.HSET, key, field, value);
        }

        @Override
        public void hset(String key, String field, String value) {
            queue(Command.HSET, bytes(key), bytes(field), bytes(value));
        }

        @Override
        public void hdel(byte[] key, byte[] field) {
            queue(Command.HDEL, key, field);
        }

        @Override
        public void hdel(String key, String field) {
            queue(Command.HDEL, bytes(key), bytes(field));
        }

        @Override
        public void sadd(String key, String member) {
            queue(Command.SADD, bytes(key), bytes(member));
        }

        @Override
        public void srem(String key, String member) {
            queue(Command.SREM, bytes(key), bytes(member));
        }

        @Override
        public void del(String key) {
            queue(Command.DEL, bytes(key));
        }

        @Override
        public void del(byte[] key) {
            queue(Command.DEL, key);
        }
    }
}
