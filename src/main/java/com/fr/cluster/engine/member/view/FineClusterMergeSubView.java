package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterNode;

import java.util.List;

/**
 * A partition that a merge joined.
 */
public class FineClusterMergeSubView implements ClusterMergeSubView {

    private final ClusterNode creator;

    private final List<ClusterNode> members;

    public FineClusterMergeSubView(ClusterNode creator, List<ClusterNode> members) {
        this.creator = creator;
        this.members = members;
    }

    @Override
    public ClusterNode getCreator() {
        return creator;
    }

    @Override
    public List<ClusterNode> getMembers() {
        return members;
    }
}
