package com.fr.store.impl.accessor.api.impl;

import redis.clients.jedis.commands.ProtocolCommand;
import redis.clients.jedis.util.SafeEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The command names that the Redis server was given with rename-command: the store connections
 * send each command under its mapped name.
 */
public final class Protocol {

    private static volatile Map<String, String> mapping = Collections.emptyMap();

    private Protocol() {
    }

    /**
     * @param commandMapping original command name to the name the server knows it by
     */
    public static void initCommandMapping(Map<String, String> commandMapping) {
        Map<String, String> upper = new HashMap<String, String>();
        if (commandMapping != null) {
            for (Map.Entry<String, String> entry : commandMapping.entrySet()) {
                upper.put(entry.getKey().toUpperCase(Locale.ROOT), entry.getValue());
            }
        }
        mapping = upper;
    }

    /**
     * @return the command under the name the server knows it by
     */
    public static ProtocolCommand command(redis.clients.jedis.Protocol.Command command) {
        final String mapped = mapping.get(command.name());
        if (mapped == null) {
            return command;
        }
        final byte[] raw = SafeEncoder.encode(mapped);
        return new ProtocolCommand() {
            @Override
            public byte[] getRaw() {
                return raw;
            }
        };
    }
}
