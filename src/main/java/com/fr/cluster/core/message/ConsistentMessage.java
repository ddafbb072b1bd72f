package com.fr.cluster.core.message;

import com.fr.cluster.core.ClusterNode;

/**
 * What a consistency probe found comparing a node with the reference node.
 */
public class ConsistentMessage {

    private final ClusterNode refNode;
    private final ClusterNode comparedNode;
    private final boolean consistent;
    private final Object message;

    public ConsistentMessage(ClusterNode refNode, ClusterNode comparedNode, boolean consistent, Object message) {
        this.refNode = refNode;
        this.comparedNode = comparedNode;
        this.consistent = consistent;
        this.message = message;
    }

    public ClusterNode getRefNode() {
        return refNode;
    }

    public ClusterNode getComparedNode() {
        return comparedNode;
    }

    public boolean isConsistent() {
        return consistent;
    }

    public Object getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (consistent ? "consistent" : "inconsistent") + ": " + message;
    }
}
