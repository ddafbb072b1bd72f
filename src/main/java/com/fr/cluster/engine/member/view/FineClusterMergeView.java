package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;

import java.util.List;

/**
 * The view after a merge, with the partitions it joined.
 */
public class FineClusterMergeView implements ClusterMergeView {

    private final ClusterNode creator;

    private final List<ClusterNode> members;

    private final List<ClusterMergeSubView> subViews;

    public FineClusterMergeView(ClusterNode creator, List<ClusterNode> members, List<ClusterMergeSubView> subViews) {
        this.creator = creator;
        this.members = members;
        this.subViews = subViews;
    }

    @Override
    public ClusterNode getCreator() {
        return creator;
    }

    @Override
    public List<ClusterNode> getMembers() {
        return members;
    }

    @Override
    public List<ClusterMergeSubView> getSubViews() {
        return subViews;
    }
}
