package com.fr.store.impl.accessor.api.impl;

import com.fr.store.impl.accessor.api.FineStoreTransaction;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.Protocol.Command;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.commands.ProtocolCommand;

/**
 * A connection borrowed from a standalone server's pool; close() gives it back.
 */
public class JedisStandaloneStore extends AbstractJedisStore {

    private final Jedis jedis;

    public JedisStandaloneStore(Jedis jedis) {
        this.jedis = jedis;
    }

    @Override
    protected Object call(ProtocolCommand command, byte[]... args) {
        return jedis.sendCommand(command, args);
    }

    @Override
    protected void doSubscribe(JedisPubSub pubSub, String... channels) {
        jedis.subscribe(pubSub, channels);
    }

    @Override
    public FineStoreTransaction multi() {
        final Transaction transaction = jedis.multi();
        return new FineStoreTransaction() {
            private void queue(Command command, byte[]... args) {
                transaction.sendCommand(Protocol.command(command), args);
            }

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

            @Override
            public void exec() {
                transaction.exec();
            }

            @Override
            public void discard() {
                transaction.discard();
            }
        };
    }

    @Override
    public void disconnect() {
        jedis.disconnect();
    }

    @Override
    public void close() {
        jedis.close();
    }
}
