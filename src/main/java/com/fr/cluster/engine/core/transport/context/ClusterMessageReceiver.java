package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.core.ClusterNode;

/**
 * Takes the messages sent to its name on every node where it is registered, and replies.
 */
public interface ClusterMessageReceiver {

    /**
     * The name messages are addressed to; the same on every node.
     */
    String getName();

    /**
     * @param from the sending node (null when the view does not know it yet)
     * @return the reply
     */
    ClusterMessage receive(ClusterNode from, ClusterMessage message) throws Exception;
}
