package com.fr.cluster.rpc.proxy;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterToolKit;

/**
 * Hands the steps of joining and leaving on to the ticket that a {@link TicketProxy} stands for,
 * so the ticket's own overrides still run.
 */
public class TicketCallBack implements ClusterTicket {

    private final ClusterTicket ticket;

    public TicketCallBack(ClusterTicket ticket) {
        this.ticket = ticket;
    }

    @Override
    public String name() {
        return ticket.name();
    }

    @Override
    public void beforeJoin() {
        ticket.beforeJoin();
    }

    @Override
    public void approach(ClusterToolKit toolKit) {
        ticket.approach(toolKit);
    }

    @Override
    public void afterJoin() {
        ticket.afterJoin();
    }

    @Override
    public void catchUpWith(ClusterNode node) {
        ticket.catchUpWith(node);
    }

    @Override
    public void onLeft() {
        ticket.onLeft();
    }
}
