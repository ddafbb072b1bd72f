package com.fr.cluster.engine.member.beat;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.persistence.FineClusterNode;

import java.io.Serializable;

/**
 * A node and its traits as the state service keeps them for the other nodes.
 */
public class FineNodeItems implements Serializable {

    private static final long serialVersionUID = -3340420271776342371L;

    private final ClusterNode node;

    private final NodeTrait[] traits;

    public FineNodeItems(ClusterNode node) {
        this.node = node;
        // the node's own traits: a cluster node reads its traits from the state service, which
        // is what these items fill
        this.traits = node instanceof FineClusterNode ? ((FineClusterNode) node).getLocalTraits() : node.getTraits();
    }

    public ClusterNode getNode() {
        return node;
    }

    public NodeTrait[] getTraits() {
        return traits;
    }
}
