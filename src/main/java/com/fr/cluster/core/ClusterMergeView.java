package com.fr.cluster.core;

import java.util.List;

/**
 * The view after partitions of the cluster merged again, with the partitions it joined.
 */
public interface ClusterMergeView {

    ClusterNode getCreator();

    List<ClusterNode> getMembers();

    List<ClusterMergeSubView> getSubViews();
}
