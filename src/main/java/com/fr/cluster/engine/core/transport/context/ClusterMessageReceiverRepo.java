package com.fr.cluster.engine.core.transport.context;

/**
 * The receivers registered on this node, by name.
 */
public interface ClusterMessageReceiverRepo {

    void register(ClusterMessageReceiver receiver);

    void unregister(String name);

    /**
     * The receiver of the name, or null.
     */
    ClusterMessageReceiver get(String name);
}
