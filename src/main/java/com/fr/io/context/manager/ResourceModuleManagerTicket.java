package com.fr.io.context.manager;

import com.fr.cluster.entry.ClusterTicketAdaptor;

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
}
