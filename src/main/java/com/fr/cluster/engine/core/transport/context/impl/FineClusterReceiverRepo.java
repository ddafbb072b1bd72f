package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receivers by name; a later receiver of a name replaces the earlier one.
 */
public class FineClusterReceiverRepo implements ClusterMessageReceiverRepo {

    private final Map<String, ClusterMessageReceiver> receivers = new ConcurrentHashMap<String, ClusterMessageReceiver>();

    @Override
    public void register(ClusterMessageReceiver receiver) {
        receivers.put(receiver.getName(), receiver);
    }

    @Override
    public void unregister(String name) {
        receivers.remove(name);
    }

    @Override
    public ClusterMessageReceiver get(String name) {
        return receivers.get(name);
    }
}
