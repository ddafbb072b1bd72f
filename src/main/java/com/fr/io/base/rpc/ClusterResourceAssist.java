package com.fr.io.base.rpc;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.rpc.proxy.Ticket;
import com.fr.cluster.rpc.proxy.TicketProxyBuilder;
import com.fr.io.SyncModuleContext;
import com.fr.io.cache.config.CacheMode;
import com.fr.log.FineLoggerFactory;

/**
 * Sends the changes of the resource settings to every node: on its own the node applies them
 * itself, and in a cluster (once this ticket joins) the call goes to every member.
 */
@Ticket(broadcast = true)
public class ClusterResourceAssist extends TicketProxyBuilder<ClusterResourceAssistProvider> implements ClusterResourceAssistProvider {

    private static final ClusterResourceAssist INSTANCE = new ClusterResourceAssist();

    private ClusterResourceAssist() {
    }

    /**
     * The proxy that calls every node.
     */
    public static ClusterResourceAssistProvider getInstance() {
        return INSTANCE.getProxy();
    }

    /**
     * The cluster ticket that builds the proxy when the node joins.
     */
    public static ClusterTicket ticket() {
        return INSTANCE.getTicket();
    }

    @Override
    public void setCacheMode(CacheMode mode) {
        FineLoggerFactory.getLogger().info("[Resource] Rebuild resource cache in mode {}.", mode);
        SyncModuleContext.rebuildCache(mode);
    }

    @Override
    public void setCalibrationNode(String nodeId) {
        // the setting itself is shared; the node only learns of the change
        FineLoggerFactory.getLogger().info("[Resource] Calibration node is {} now.", nodeId);
    }
}
