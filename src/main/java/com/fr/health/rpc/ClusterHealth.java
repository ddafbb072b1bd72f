/*
 * Singleton cluster RPC endpoint that answers a node-health request with the local recorder's
 * health details; the ticket is not broadcast, uses a 2000 timeout and sets the OOB message flag.
 */
package com.fr.health.rpc;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.message.ClusterClient;
import com.fr.cluster.rpc.proxy.Ticket;
import com.fr.cluster.rpc.proxy.TicketProxyBuilder;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;

@Ticket(broadcast = false, timeout = 2000, messageFlags = ClusterClient.MessageTag.OOB)
public class ClusterHealth extends TicketProxyBuilder<ClusterHealthProvider> implements ClusterHealthProvider {

    public static final ClusterHealth INSTANCE = new ClusterHealth();

    private ClusterHealth() {
    }

    @Override
    public FineHealthDetails[] getNodeHealth() {
        FineLoggerFactory.getLogger().info("[Cluster] Read node module health information.");
        return FineModuleHealthFactory.getRecorder().getHealthDetails();
    }
}
