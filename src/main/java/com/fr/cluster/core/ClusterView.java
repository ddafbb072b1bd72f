package com.fr.cluster.core;

import com.fr.stable.Filter;

import java.util.List;

/**
 * The nodes of the cluster as this node sees them.
 */
public interface ClusterView {

    String getCurrentId();

    /**
     * This node.
     */
    ClusterNode getCurrent();

    /**
     * The node of the id, or null.
     */
    ClusterNode getNodeById(String id);

    List<ClusterNode> listNodes();

    List<ClusterNode> listNodes(Filter<ClusterNode> filter);

    List<String> listNodesIds();

    /**
     * The nodes in the {@link ClusterNodeState#Member} state.
     */
    List<ClusterNode> listMemberNodes();

    List<String> listMemberNodesIds();

    /**
     * Takes the new view of the member channel.
     */
    void refresh(FineView view);
}
