package com.fr.cluster.engine.fun;

/**
 * A plugin's way to add a ticket to the cluster.
 */
public interface ClusterTicketProvider {

    String XML_TAG = "ClusterTicketProvider";

    com.fr.cluster.entry.ClusterTicket getTicket();
}
