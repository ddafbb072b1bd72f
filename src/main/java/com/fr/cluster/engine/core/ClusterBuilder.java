/*
 * Configures and builds a ClusterCore on a given JGroups channel. The fluent setters record a
 * cluster name and whether to build a lock factory and an RPC cluster context; both parts default
 * to on. build then installs a view listener, joins the cluster and attaches the requested parts,
 * so the setters must be called before build to take effect. Every membership view the channel
 * accepts is fired as a REFRESH event and logged.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.core.lock.LockFactoryProviderService;
import com.fr.cluster.engine.core.transport.DefaultClusterContextBuilder;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.jgroups.JChannel;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;

public class ClusterBuilder {

    private final JChannel channel;

    private String clusterName;

    private boolean buildRpc = true;

    private boolean buildLock = true;

    public static ClusterBuilder create(JChannel channel) {
        return new ClusterBuilder(channel);
    }

    private ClusterBuilder(JChannel channel) {
        this.channel = channel;
    }

    public ClusterBuilder clusterName(String clusterName) {
        this.clusterName = clusterName;
        return this;
    }

    public ClusterBuilder buildRpc(boolean buildRpc) {
        this.buildRpc = buildRpc;
        return this;
    }

    public ClusterBuilder buildLock(boolean buildLock) {
        this.buildLock = buildLock;
        return this;
    }

    /**
     * The receiver is installed before connecting so that the view received on joining also goes
     * through viewEvent.
     */
    public ClusterCore build() {
        channel.setReceiver(new ReceiverAdapter() {
            @Override
            public void viewAccepted(View view) {
                viewEvent(view);
            }
        });

        ClusterCore clusterCore = new ClusterCore();

        // A failed connect is only logged; the core is still returned with its lock factory and
        // context, built on a channel that did not join.
        try {
            connect();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if (buildLock) {
            clusterCore.setLockFactory(buildClusterLockFactory());
        }

        if (buildRpc) {
            clusterCore.setClusterContext(buildClusterContext());
        }

        return clusterCore;
    }

    private void connect() throws Exception {
        channel.connect(getChannelName());
    }

    /**
     * An empty or null name is replaced by the CORE stack name and kept in the field, so later
     * calls return the same name.
     */
    private String getChannelName() {
        if (StringUtils.isEmpty(clusterName)) {
            clusterName = ProtocolStackType.CORE.getName();
        }
        return clusterName;
    }

    private ClusterLockFactory buildClusterLockFactory() {
        return LockFactoryProviderService.getInstance().createFactory();
    }

    private ClusterContext buildClusterContext() {
        return DefaultClusterContextBuilder.create(channel)
                .triggerRefreshEvent(true)
                .build();
    }

    private void viewEvent(View view) {
        EventDispatcher.fire(ClusterCommand.REFRESH, view);
        FineLoggerFactory.getLogger().info("[Cluster] ViewAccepted {}.", view);
    }
}
