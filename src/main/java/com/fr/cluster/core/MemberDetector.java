package com.fr.cluster.core;

/**
 * Tells whether nodes are alive.
 */
public interface MemberDetector {

    boolean alive(ClusterNode node);

    /**
     * Whether any node other than this one is alive.
     */
    boolean isExistOtherNode();
}
