/*
 * Provides a single shared node-reachable detector whose getNodeResponse answers true
 * unconditionally; its Ticket annotation sets the OOB message flag and turns off member check and
 * broadcast.
 */
package com.fr.cluster.engine.member.beat.membership.rpc.impl;

import com.fr.cluster.engine.member.beat.membership.rpc.NodeReachableDetectorProvider;
import com.fr.cluster.message.ClusterClient;
import com.fr.cluster.rpc.proxy.Ticket;
import com.fr.cluster.rpc.proxy.TicketProxyBuilder;

/**
 * 默认的可到达 detector
 */
@Ticket(messageFlags = ClusterClient.MessageTag.OOB, memberCheck = false, broadcast = false)
public class DefaultNodeReachableDetectorProvider extends TicketProxyBuilder<NodeReachableDetectorProvider> implements NodeReachableDetectorProvider {

    public static final DefaultNodeReachableDetectorProvider INSTANCE = new DefaultNodeReachableDetectorProvider();

    @Override
    public Boolean getNodeResponse() {
        return true;
    }

}
