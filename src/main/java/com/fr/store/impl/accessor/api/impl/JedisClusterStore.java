package com.fr.store.impl.accessor.api.impl;

import com.fr.store.impl.accessor.api.FineStoreTransaction;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.Protocol.Command;
import redis.clients.jedis.commands.ProtocolCommand;

/**
 * A view of a Redis cluster client; each command goes to the node of its key. The cluster keeps
 * its own connections, so close() gives nothing back.
 */
public class JedisClusterStore extends AbstractJedisStore {

    private final JedisCluster cluster;

    public JedisClusterStore(JedisCluster cluster) {
        this.cluster = cluster;
    }

    @Override
    protected Object call(ProtocolCommand command, byte[]... args) {
        return cluster.sendCommand(args.length == 0 ? new byte[0] : args[0], command, args);
    }

    /**
     * The first key routes the command: the first argument, or for EVAL the first of its keys
     * (a script without keys goes to the node of the script text).
     */
    @Override
    protected Object call(Command command, byte[]... args) {
        if (command == Command.EVAL && args.length > 2 && !"0".equals(new String(args[1], java.nio.charset.StandardCharsets.UTF_8))) {
            return cluster.sendCommand(args[2], Protocol.command(command), args);
        }
        return call(Protocol.command(command), args);
    }

    @Override
    protected void doSubscribe(JedisPubSub pubSub, String... channels) {
        cluster.subscribe(pubSub, channels);
    }

    /**
     * The keys of one transaction may live on different nodes, which MULTI cannot span: the
     * writes are sent one by one when exec is called.
     */
    @Override
    public FineStoreTransaction multi() {
        final java.util.List<byte[][]> queued = new java.util.ArrayList<byte[][]>();
        final java.util.List<Command> commands = new java.util.ArrayList<Command>();
        return new CommandTransaction() {
            @Override
            protected void queue(Command command, byte[]... args) {
                commands.add(command);
                queued.add(args);
            }

            @Override
            public void exec() {
                for (int i = 0; i < commands.size(); i++) {
                    call(commands.get(i), queued.get(i));
                }
                discard();
            }

            @Override
            public void discard() {
                commands.clear();
                queued.clear();
            }
        };
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void close() {
    }
}
