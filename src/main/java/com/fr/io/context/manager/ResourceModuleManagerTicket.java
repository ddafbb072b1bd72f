package com.fr.io.context.manager;

import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.io.SyncModuleContext;

/**
 * The resource module's part in the cluster: it holds the manager that the module's operations go
 * through on this node.
 */
public class ResourceModuleManagerTicket extends ClusterTicketAdaptor {

    private static final ResourceModuleManagerTicket INSTANCE = new ResourceModuleManagerTicket();

    private final ResourceModuleManagerProvider manager = new ResourceModuleManager();

    private ResourceModuleManagerTicket() {
    }

    public static ResourceModuleManagerTicket getInstance() {
        return INSTANCE;
    }

    public ResourceModuleManagerProvider getManager() {
        return manager;
    }

    /**
     * In the cluster the file sync may be needed as well: the layers are built again.
     */
    @Override
    public void afterJoin() {
        SyncModuleContext.destroy();
        SyncModuleContext.build();
    }
}
