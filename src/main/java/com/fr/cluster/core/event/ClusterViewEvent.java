package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.event.BaseEvent;
import com.fr.event.Event;

/**
 * Changes of the cluster's view, each with the parameter type it is fired with.
 */
public class ClusterViewEvent {

    /**
     * The view changed; fired with a snapshot of the new view.
     */
    public static final Event<ClusterView> VIEW_CHANGED = new BaseEvent<ClusterView>();

    /**
     * A node entered the view of the member channel.
     */
    public static final Event<ClusterNode> NODE_CONNECTED = new BaseEvent<ClusterNode>();

    /**
     * A node left the view.
     */
    public static final Event<ClusterNode> NODE_LEFT = new BaseEvent<ClusterNode>();

    /**
     * A node finished joining (approach); fired on every node.
     */
    public static final Event<ClusterNode> NODE_JOINED = new BaseEvent<ClusterNode>();

    /**
     * Partitions of the cluster merged again.
     */
    public static final Event<ClusterMergeView> MERGE_VIEW = new BaseEvent<ClusterMergeView>();

    /**
     * A ticket came after the node joined and is to be invited.
     */
    public static final Event<ClusterTicket> TICKET_JOINED = new BaseEvent<ClusterTicket>();

    /**
     * A ticket is to be sent off.
     */
    public static final Event<ClusterTicket> TICKET_LEFT = new BaseEvent<ClusterTicket>();

    private ClusterViewEvent() {
    }
}
