package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.event.BaseEvent;
import com.fr.event.Event;

/**
 * Changes of the cluster view and of the tickets taking part, each fired with what changed.
 */
public final class ClusterViewEvent {

    /**
     * The view changed; fired with the new view.
     */
    public static final Event<ClusterView> VIEW_CHANGED = new BaseEvent<ClusterView>();

    /**
     * A node entered the view.
     */
    public static final Event<ClusterNode> NODE_CONNECTED = new BaseEvent<ClusterNode>();

    /**
     * A node finished joining and is a member.
     */
    public static final Event<ClusterNode> NODE_JOINED = new BaseEvent<ClusterNode>();

    /**
     * A node left the view.
     */
    public static final Event<ClusterNode> NODE_LEFT = new BaseEvent<ClusterNode>();

    /**
     * Separated parts of the cluster merged.
     */
    public static final Event<ClusterMergeView> MERGE_VIEW = new BaseEvent<ClusterMergeView>();

    /**
     * A ticket joined the cluster.
     */
    public static final Event<ClusterTicket> TICKET_JOINED = new BaseEvent<ClusterTicket>();

    /**
     * A ticket left the cluster.
     */
    public static final Event<ClusterTicket> TICKET_LEFT = new BaseEvent<ClusterTicket>();

    private ClusterViewEvent() {
    }
}
