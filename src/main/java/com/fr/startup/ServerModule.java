package com.fr.startup;

import com.fr.module.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's module: the one list of its activators, in start order.
 * <p>
 * The order is DefaultLog, Workspace, BaseResource, ResourceRepository, BaseDB (plays
 * {@code ModuleRole.Config}), TenantDBAdapter, Tenant, FineLogger, SecuritySeeds, StateService,
 * ClusterMember, Plugin, Atom, Attachment, Scheduler, WebSocket, BasicUpdate, ServerBasic. An
 * activator joins the list at its place in this order when its area enters the build.
 */
public final class ServerModule {

    private ServerModule() {
    }

    public static Module create() {
        List<Module> modules = new ArrayList<Module>();
        return new Module("server", modules);
    }
}
