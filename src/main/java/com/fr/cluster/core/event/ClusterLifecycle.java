package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterNode;
import com.fr.event.Event;

/**
 * The steps of this node joining and leaving the cluster; fired with the node.
 */
public enum ClusterLifecycle implements Event<ClusterNode> {

    BeforeApproach, AfterApproach, BeforeLeave, AfterLeave,

    /**
     * The last suspected node is reachable again.
     */
    AfterUnSuspect
}
