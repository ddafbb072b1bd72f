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
        return new CommandTransaction() {
            @Override
            protected void queue(Command command, byte[]... args) {
                transaction.sendCommand(Protocol.command(command), args);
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
