package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.core.ClusterNode;
import org.jgroups.blocks.RequestOptions;

import java.util.Collection;
import java.util.Map;

/**
 * Sends messages to the receivers of the same name on other nodes and collects their replies.
 */
public interface ClusterMessageSender {

    /**
     * Sends to one node and waits for its reply.
     */
    ClusterMessage send(ClusterNode node, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions opts) throws Exception;

    /**
     * Sends to every node of the view and waits for the replies, by node.
     */
    Map<ClusterNode, ClusterMessage> cast(ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions options) throws Exception;

    Map<ClusterNode, ClusterMessage> cast(Collection<ClusterNode> dests, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions options) throws Exception;

    /**
     * Sends to one node; the callback gets the reply.
     */
    void send(ClusterNode node, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions opts, Callback callback) throws Exception;

    void cast(ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions opts, CastCallback callback) throws Exception;

    void cast(Collection<ClusterNode> dests, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions options, CastCallback callback) throws Exception;

    /**
     * Gets the reply of a send.
     */
    interface Callback {
        void done(Object reply);
    }

    /**
     * Gets the replies of a cast, by node.
     */
    interface CastCallback {
        void done(Map<ClusterNode, ClusterMessage> replies);
    }
}
