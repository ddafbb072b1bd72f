/*
 * Moves this node into and out of the cluster and manages its cluster tickets. approach fires
 * lifecycle events and sets states around inviting tickets, first those from the ticket seller and
 * then those from plugin providers. It then announces the join; whatever happens, it fires a
 * config sync and registers plugin listeners. leave does the reverse under a cluster lock.
 * catchUpWith re-syncs every ticket against the first listed member node. Each invitation runs
 * beforeJoin, approach and a catch-up, then afterJoin; ticketJoin catches and logs any Throwable
 * they throw.
 */
package com.fr.cluster.engine.member.controller;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.core.event.ClusterStateChangeEvent;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.fun.ClusterTicketProvider;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.engine.rpc.ticket.FineClusterTicketSeller;
import com.fr.cluster.engine.rpc.ticket.FineClusterToolKit;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.lock.ClusterLock;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FineClusterNodeController implements ClusterNodeController {
    /**
     * 代表该集群的成员视图
     */
    private final ClusterView clusterView;

    public FineClusterNodeController(ClusterView clusterView) {
        this.clusterView = clusterView;
    }

    @Override
    public void approach() {

        // Any exception is logged by its message only, and the state stays at whatever was set
        // last.
        try {

            fireEvent(ClusterLifecycle.BeforeApproach);
            setState(ClusterNodeState.Approaching);
            inviteTickets();
            setState(ClusterNodeState.Member);
            fireEvent(ClusterLifecycle.AfterApproach);
            fireNodeJoinEvent();

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            //强制执行配置同步
            EventDispatcher.fire(ClusterCommand.SYNC_CONFIG);
            // Runs on every approach call, so each call registers the plugin listeners again.
            listenPluginEvent();
        }
    }

    @Override
    public void inviteTickets() {
        // Seller tickets are always invited before tickets from plugin providers.
        inviteTicketsInternal(FineClusterTicketSeller.getInstance().get());
        inviteTicketsInternal(getTicketsByProviders());
        FineLoggerFactory.getLogger().info("[Cluster] All Customers has been invited.");
    }

    @Override
    public void inviteTicket(ClusterTicket ticket) {
        ticketJoin(ticket);
        FineLoggerFactory.getLogger().info("[Cluster] Customer {} has been invited.", ticket.name());
    }

    @Override
    public void sendOffTickets() {
        sendOffTicketsInternal(FineClusterTicketSeller.getInstance().get());
        sendOffTicketsInternal(getTicketsByProviders());
        FineLoggerFactory.getLogger().info("[Cluster] All Customers has left.");
    }

    @Override
    public void sendOffTicket(ClusterTicket ticket) {
        ticket.onLeft();
        FineLoggerFactory.getLogger().info("[Cluster] Customer {} has left.", ticket.name());
    }


    @Override
    public void leave() {
        // The lock is taken on the ClusterNodeController class key and released in finally.
        // Nothing here catches, so if a ticket's onLeft throws, the remaining tickets are not sent
        // off, the state stays Leaving, and the exception reaches the caller.
        ClusterLock lock = ClusterBridge.getLockFactory().get(ClusterNodeController.class);
        lock.lock();
        try {
            fireEvent(ClusterLifecycle.BeforeLeave);
            setState(ClusterNodeState.Leaving);
            sendOffTickets();
            setState(ClusterNodeState.OutSide);
            fireEvent(ClusterLifecycle.AfterLeave);
        } finally {
            lock.unlock();
        }
    }


    @Override
    public void catchUpWith() {
        long start = System.nanoTime();
        FineLoggerFactory.getLogger().info("[Cluster] Start to catch up with.");
        catchUpWithTicketsInternal(FineClusterTicketSeller.getInstance().get());
        catchUpWithTicketsInternal(getTicketsByProviders());
        // Nanoseconds are divided by 1000 twice with integer division, so 2,500,000 ns is logged
        // as 2 ms.
        FineLoggerFactory.getLogger().info("[Cluster] Catch up with success , used time :{} ms", (System.nanoTime() - start) / 1000 / 1000);
    }


    /**
     * 设置并广播节点状态。
     *
     * @param state 目标状态
     */
    private void setState(ClusterNodeState state) {
        // The assert is checked only when assertions are enabled; otherwise a null state is fired
        // as is.
        assert state != null;
        EventDispatcher.fire(ClusterStateChangeEvent.StateChanged, state);
    }

    /**
     * 将节点当前事件通知本地相关组件。
     *
     * @param lifecycle 事件类型
     */
    private void fireEvent(ClusterLifecycle lifecycle) {
        assert lifecycle != null;
        EventDispatcher.fire(lifecycle, clusterView.getCurrent());
    }

    /**
     * 集群通知有新成员加入
     */
    private void fireNodeJoinEvent() {
        ClusterBridge.getClusterEventTrigger().fire(ClusterViewEvent.NODE_JOINED, clusterView.getCurrent());
    }

    /**
     * 票据加入集群
     *
     * @param ticket 集群票据
     */
    private void ticketJoin(ClusterTicket ticket) {
        try {
            // afterJoin sits in finally, so it runs even when beforeJoin, approach or the catch-up
            // throws; its own failure is logged separately.
            ticket.beforeJoin();
            ticket.approach(FineClusterToolKit.getInstance());
            catchUpWithInternal(ticket);
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().error(t.getMessage(), t);
        } finally {
            try {
                ticket.afterJoin();
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(t.getMessage(), t);
            }
        }
    }


    /**
     * 追平
     *
     * @param ticket 集群票据
     */
    private void catchUpWithInternal(ClusterTicket ticket) {
        try {
            // Reads the member list from ClusterMemberModule rather than from the clusterView
            // field. An empty list means there is no node to catch up with, and otherwise the
            // first node is the source.
            List<ClusterNode> nodeList = ClusterMemberModule.getClusterView().listMemberNodes();
            if (nodeList.size() == 0) {
                return;
            }
            ClusterNode node = nodeList.get(0);
            ticket.catchUpWith(node);
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().error(t.getMessage(), t);
        }
    }

    /**
     * 获取票据
     *
     * @return 票据列表
     */
    private List<ClusterTicket> getTicketsByProviders() {
        List<ClusterTicket> ticketList = new ArrayList<ClusterTicket>();
        // A null result, meaning no registered providers, yields an empty list, so the invite and
        // send-off loops do nothing. Each provider's getTicket is called anew on every use.
        Set<ClusterTicketProvider> providers = ExtraClassManager.getInstance().getArray("ClusterTicketProvider");
        if (providers != null) {
            for (ClusterTicketProvider provider : providers) {
                ticketList.add(provider.getTicket());
            }
        }
        return ticketList;
    }

    private void inviteTicketsInternal(List<ClusterTicket> list) {
        for (ClusterTicket ticket : list) {
            inviteTicket(ticket);
        }
    }

    private void sendOffTicketsInternal(List<ClusterTicket> list) {
        for (ClusterTicket ticket : list) {
            sendOffTicket(ticket);
        }
    }


    private void catchUpWithTicketsInternal(List<ClusterTicket> list) {
        for (ClusterTicket ticket : list) {
            catchUpWithInternal(ticket);
        }
    }

    private void listenPluginEvent() {
        Filter filter = new Filter() {
            @Override
            public boolean accept(Object o) {
                // Only plugin contexts whose runtime contains ClusterTicketProvider get through;
                // the cast assumes every event object is a PluginContext.
                return ((PluginContext) o).getRuntime().contain("ClusterTicketProvider");
            }
        };
        EventDispatcher.listen(PluginEventType.AfterRun, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext context) {
                //在插件运行的时候邀请票据
                inviteTicketsInternal(getTicketsByProviders());
            }
        }, filter);

        EventDispatcher.listen(PluginEventType.BeforeStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext context) {
                //在插件停止前送走票据
                Set<ClusterTicketProvider> providers = context.getRuntime().get("ClusterTicketProvider");
                for (ClusterTicketProvider provider : providers) {
                    sendOffTicket(provider.getTicket());
                }
            }
        }, filter);

    }
}
