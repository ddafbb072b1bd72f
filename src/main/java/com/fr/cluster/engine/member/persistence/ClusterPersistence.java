package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.stable.Filter;

/**
 * Where the nodes of the cluster and their states are kept.
 */
public interface ClusterPersistence {

    void updateCurrentNode(ClusterNodeState state);

    /**
     * Sets the states of the nodes after the view: members in it, others not started.
     */
    void updateConnectivity(ClusterView view);

    ClusterNode getNode(String id);

    ClusterNode getCurrent();

    ClusterNode[] getAll();

    ClusterNode[] getNodes(Filter<ClusterNode> filter);

    void updateNodeName(String id, String name);

    void updateNodeIp(String id, String ip);

    void updateNodeHttpPort(String id, Integer port);

    void updateNodeTrait(String id, NodeTrait trait);

    void suspect(String id);

    void unSuspect(String id);
}
