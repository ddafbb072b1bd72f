package com.fr.cluster.engine.rpc.ticket;

import com.fr.cluster.entry.ClusterTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tickets the activators added under the ticket key, handed on by the cluster member
 * activator, for the node controller to invite when the node joins.
 */
public class FineClusterTicketSeller {

    private static final FineClusterTicketSeller INSTANCE = new FineClusterTicketSeller();

    private final List<ClusterTicket> tickets = new CopyOnWriteArrayList<ClusterTicket>();

    private FineClusterTicketSeller() {
    }

    public static FineClusterTicketSeller getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the tickets in place of the earlier ones.
     */
    public void sell(List<ClusterTicket> sold) {
        tickets.clear();
        tickets.addAll(sold);
    }

    public List<ClusterTicket> get() {
        return new ArrayList<ClusterTicket>(tickets);
    }
}
