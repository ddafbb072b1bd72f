package com.fr.cluster.engine.core.transport.context.components;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;

import java.io.Serializable;

/**
 * Wraps messages for the wire, and on the receiving node hands a wrapped message to its receiver.
 */
public interface ClusterMessageDispatcher<T extends Serializable> extends MessageWrapper<T> {

    /**
     * The receiver's reply, or {@link ClusterMessage#nodeNotReady()} when this node has no
     * receiver of the name.
     */
    ClusterMessage dispatch(Object wrapped, ClusterNode from, ClusterMessageReceiverRepo repo) throws Exception;
}
