package com.fr.cluster.rpc.proxy;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterToolKit;

/**
 * The cluster ticket of a {@link TicketProxyBuilder}. When the node joins, it builds the RPC proxy
 * of the builder as the builder's {@link Ticket} annotation says; until then, and after the node
 * left, calls go to the builder itself, on this node. {@link #broadcast()} and {@link #target}
 * choose the nodes of the calls that follow.
 */
public class TicketProxy implements ClusterTicket {

    private final Object builder;

    private final TicketCallBack callBack;

    private final BaseRPCTargetSwitcher switcher;

    private final Ticket ticket;

    private volatile Object proxy;

    public TicketProxy(TicketProxyBuilder<?> builder, TicketCallBack callBack) {
        this.builder = builder;
        this.callBack = callBack;
        this.ticket = builder.getClass().getAnnotation(Ticket.class);
        this.switcher = RPCTargetSwitcherFactory.getInstance().build(ticket == null || ticket.broadcast());
    }

    /**
     * The next calls go to every member node.
     */
    public TicketProxy broadcast() {
        switcher.setInvokeAll();
        return this;
    }

    /**
     * The next calls go to the node of the id.
     */
    public TicketProxy target(String id) {
        switcher.setTarget(id);
        return this;
    }

    /**
     * The RPC proxy, or the builder itself while the node is not in a cluster.
     */
    public Object getProxy() {
        Object current = proxy;
        return current == null ? builder : current;
    }

    @Override
    public String name() {
        return callBack.name();
    }

    @Override
    public void beforeJoin() {
        callBack.beforeJoin();
    }

    @Override
    public void approach(ClusterToolKit toolKit) {
        RPCProxyBuilder proxyBuilder = toolKit.getRPCProxyFactory().newBuilder(builder).setCustomInvokeStrategy(switcher);
        if (ticket != null) {
            proxyBuilder.setTimeout(ticket.timeout());
        }
        proxy = proxyBuilder.build();
        callBack.approach(toolKit);
    }

    @Override
    public void afterJoin() {
        callBack.afterJoin();
    }

    @Override
    public void catchUpWith(ClusterNode node) {
        callBack.catchUpWith(node);
    }

    @Override
    public void onLeft() {
        proxy = null;
        callBack.onLeft();
    }
}
