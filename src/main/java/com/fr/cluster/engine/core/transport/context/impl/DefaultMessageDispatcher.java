package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;

import java.io.Serializable;

/**
 * Wraps a message with its receiver's name and hands it to the receiver of that name.
 */
public class DefaultMessageDispatcher implements ClusterMessageDispatcher<DefaultMessageDispatcher.Envelope> {

    private static final DefaultMessageDispatcher INSTANCE = new DefaultMessageDispatcher();

    private DefaultMessageDispatcher() {
    }

    public static DefaultMessageDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public Envelope wrapMessage(ClusterMessageReceiver receiver, ClusterMessage msg) {
        return new Envelope(receiver.getName(), msg);
    }

    @Override
    public ClusterMessage dispatch(Object wrapped, ClusterNode from, ClusterMessageReceiverRepo repo) throws Exception {
        if (!(wrapped instanceof Envelope)) {
            return ClusterMessage.nodeNotReady();
        }
        Envelope envelope = (Envelope) wrapped;
        ClusterMessageReceiver receiver = repo.get(envelope.receiver);
        if (receiver == null) {
            return ClusterMessage.nodeNotReady();
        }
        return receiver.receive(from, envelope.message);
    }

    /**
     * A message on the wire.
     */
    public static class Envelope implements Serializable {

        private static final long serialVersionUID = -4263370447337893262L;

        private final String receiver;

        private final ClusterMessage message;

        Envelope(String receiver, ClusterMessage message) {
            this.receiver = receiver;
            this.message = message;
        }
    }
}
