package com.fr.cluster.engine.core.transport.context;

import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 * A message between nodes, and a node's reply: a body with a kind. The reply of a node that has
 * no receiver of the message's name yet is {@link #nodeNotReady()}.
 */
public class ClusterMessage implements Serializable {

    private static final long serialVersionUID = 3541316932617463373L;

    private static final String PLAIN = "plain";

    private static final String NOT_READY = "not_ready";

    private static final ClusterMessage NODE_NOT_READY = new ClusterMessage(NOT_READY, null);

    private final String kind;

    private final Serializable body;

    private ClusterMessage(String kind, Serializable body) {
        this.kind = kind;
        this.body = body;
    }

    public static ClusterMessage create(Serializable body) {
        return new ClusterMessage(PLAIN, body);
    }

    /**
     * The reply of a node whose receiver is not there yet.
     */
    public static ClusterMessage nodeNotReady() {
        return NODE_NOT_READY;
    }

    public Serializable getBody() {
        return body;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ClusterMessage
                && AssistUtils.equals(kind, ((ClusterMessage) obj).kind)
                && AssistUtils.equals(body, ((ClusterMessage) obj).body);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(kind, body);
    }

    @Override
    public String toString() {
        return kind + ": " + body;
    }
}
