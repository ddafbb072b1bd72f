package com.fr.cluster.engine.member.controller;

import com.fr.cluster.entry.ClusterTicket;

/**
 * Runs this node's joining and leaving of the cluster with the tickets of the other parts.
 */
public interface ClusterNodeController {

    void approach();

    void leave();

    void inviteTickets();

    void inviteTicket(ClusterTicket ticket);

    void sendOffTickets();

    void sendOffTicket(ClusterTicket ticket);

    /**
     * Brings every ticket up to date with a member node.
     */
    void catchUpWith();
}
