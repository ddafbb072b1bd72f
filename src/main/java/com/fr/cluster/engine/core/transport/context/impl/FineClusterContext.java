package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.ClusterMessageSender;

/**
 * A sender and the receivers of this node.
 */
public class FineClusterContext implements ClusterContext {

    private final ClusterMessageSender sender;

    private final ClusterMessageReceiverRepo repo;

    private final boolean forceSyncAll;

    public FineClusterContext(ClusterMessageSender sender, ClusterMessageReceiverRepo repo, boolean forceSyncAll) {
        this.sender = sender;
        this.repo = repo;
        this.forceSyncAll = forceSyncAll;
    }

    @Override
    public ClusterMessageSender getSender() {
        return sender;
    }

    @Override
    public ClusterMessageReceiverRepo getReceiverRepo() {
        return repo;
    }

    @Override
    public boolean isForceSyncAll() {
        return forceSyncAll;
    }
}
