package com.fr.cluster.entry;

import com.fr.module.BaseStableKey;

/**
 * Key under which activators add the tickets of their components, for the cluster to invite when
 * the node joins.
 */
public class ClusterTicketKey extends BaseStableKey<ClusterTicket> {

    public static final ClusterTicketKey KEY = new ClusterTicketKey();

    private ClusterTicketKey() {
    }
}
