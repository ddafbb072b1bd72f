package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterNodeState;
import com.fr.event.Event;

/**
 * This node's state changed; fired with the new state.
 */
public enum ClusterStateChangeEvent implements Event<ClusterNodeState> {

    StateChanged
}
