package com.fr.cluster.core;

/**
 * The view made when separated parts of the cluster find each other again and merge.
 */
public interface ClusterMergeView {
}
