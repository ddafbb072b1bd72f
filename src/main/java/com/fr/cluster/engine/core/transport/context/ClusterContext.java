package com.fr.cluster.engine.core.transport.context;

/**
 * The messaging of a channel: its sender and the receivers of this node.
 */
public interface ClusterContext {

    ClusterMessageSender getSender();

    ClusterMessageReceiverRepo getReceiverRepo();

    /**
     * Whether changes are to be sent to every node and waited for.
     */
    boolean isForceSyncAll();
}
