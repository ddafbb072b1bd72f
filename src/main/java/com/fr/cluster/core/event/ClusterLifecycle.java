package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterNode;
import com.fr.event.Event;

/**
 * The steps of this node joining and leaving the cluster, fired with this node.
 */
public enum ClusterLifecycle implements Event<ClusterNode> {

    BeforeApproach,

    AfterApproach,

    BeforeLeave,

    AfterLeave,

    /**
     * The node was suspected unreachable and is reachable again.
     */
    AfterUnSuspect
}
