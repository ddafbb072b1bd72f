package com.fr.startup;

import com.fr.cache.activator.AttachmentActivator;
import com.fr.cluster.engine.activator.cluster.ClusterMemberActivator;
import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.io.BaseResourceActivator;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.log.activator.DefaultLogActivator;
import com.fr.log.activator.FineLoggerActivator;
import com.fr.module.Module;
import com.fr.module.ModuleRole;
import com.fr.plugin.PluginActivator;
import com.fr.scheduler.SchedulerActivator;
import com.fr.security.SecuritySeedsActivator;
import com.fr.serialization.SerializationActivator;
import com.fr.stable.db.tenant.TenantDBAdapter;
import com.fr.startup.web.ServerBasicActivator;
import com.fr.store.StateServiceActivator;
import com.fr.tenant.context.TenantActivator;
import com.fr.update.activator.BasicUpdateActivator;
import com.fr.web.socketio.WebSocketActivator;
import com.fr.web.struct.AtomActivator;
import com.fr.workspace.engine.WorkspaceActivator;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's module: the one list of its activators, in start order.
 * <p>
 * The order is DefaultLog, Serialization, Workspace, BaseResource, BaseDB (plays
 * {@code ModuleRole.Config}), Configuration, ResourceRepository, TenantDBAdapter, Tenant, FineLogger, SecuritySeeds, StateService,
 * ClusterMember, Plugin, Atom, Attachment, Scheduler, WebSocket, BasicUpdate, ServerBasic. An
 * activator joins the list at its place in this order when its area enters the build.
 */
public final class ServerModule {

    private ServerModule() {
    }

    public static Module create() {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new Module(new DefaultLogActivator()));
        modules.add(new Module(new SerializationActivator()));
        modules.add(new Module(new WorkspaceActivator()));
        modules.add(new Module(new BaseResourceActivator()));
        modules.add(new Module(new BaseDBActivator(), ModuleRole.Config));
        modules.add(new Module(new ConfigurationActivator()));
        // After FineDB and the configuration tables: the repository service stores its settings
        // there, and what is set before FineDB runs is not kept once it starts.
        modules.add(new Module(new ResourceRepositoryActivator()));
        modules.add(new Module(new TenantDBAdapter()));
        modules.add(new Module(new TenantActivator()));
        modules.add(new Module(new FineLoggerActivator()));
        modules.add(new Module(new SecuritySeedsActivator()));
        modules.add(new Module(new StateServiceActivator()));
        modules.add(new Module(new ClusterMemberActivator()));
        modules.add(new Module(new PluginActivator()));
        modules.add(new Module(new AtomActivator()));
        modules.add(new Module(new AttachmentActivator()));
        modules.add(new Module(new SchedulerActivator()));
        modules.add(new Module(new WebSocketActivator()));
        modules.add(new Module(new BasicUpdateActivator()));
        modules.add(new Module(new ServerBasicActivator()));
        return new Module("server", modules);
    }
}
