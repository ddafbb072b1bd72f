/*
 * Lazily builds one TicketProxy per builder and hands out its proxy object cast to T, taken either
 * from broadcast() or from target(ticket) for one named ticket.
 */
package com.fr.cluster.rpc.proxy;

import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.common.annotations.Open;

@Open
public abstract class TicketProxyBuilder<T> extends ClusterTicketAdaptor {

    private TicketProxy ticketProxy;

    public TicketProxy getTicket() {
        if (ticketProxy == null) {
            // Rechecks under the builder's own lock so that concurrent first callers build a
            // single proxy.
            synchronized (this) {
                if (ticketProxy == null) {
                    ticketProxy = new TicketProxy(this, new TicketCallBack(this));
                }
            }
        }
        return ticketProxy;
    }

    public T getProxy() {
        return (T) getTicket().broadcast().getProxy();
    }

    public T getProxy(String ticket) {
        return (T) getTicket().target(ticket).getProxy();
    }
}
