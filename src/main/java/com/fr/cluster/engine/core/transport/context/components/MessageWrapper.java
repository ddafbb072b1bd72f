package com.fr.cluster.engine.core.transport.context.components;

import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;

import java.io.Serializable;

/**
 * Wraps a message with the name of its receiver for the wire.
 */
public interface MessageWrapper<T extends Serializable> {

    T wrapMessage(ClusterMessageReceiver receiver, ClusterMessage msg);
}
