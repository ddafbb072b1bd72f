package com.fr.cluster.core;

import java.util.List;

/**
 * One of the partitions that a merge joined again.
 */
public interface ClusterMergeSubView {

    ClusterNode getCreator();

    List<ClusterNode> getMembers();
}
