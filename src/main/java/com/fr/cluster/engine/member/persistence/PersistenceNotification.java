package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import org.jgroups.Address;
import org.jgroups.View;
import org.jgroups.blocks.ReplicatedHashMap;

import java.util.List;
import java.util.Map;

/**
 * Told of the changes of the replicated node map. The map takes the member channel's views in
 * place of the channel's own receiver, so each view it gets is handed on as a refresh of the
 * cluster view.
 */
public class PersistenceNotification implements ReplicatedHashMap.Notification<String, FineClusterNode> {

    private final FineClusterNode current;

    public PersistenceNotification(FineClusterNode current) {
        this.current = current;
    }

    @Override
    public void entrySet(String key, FineClusterNode value) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] Node map set {}.", value);
        }
    }

    @Override
    public void entryRemoved(String key) {
        FineLoggerFactory.getLogger().info("[Cluster] Node {} removed from node map.", key);
    }

    @Override
    public void viewChange(View view, List<Address> joined, List<Address> left) {
        EventDispatcher.fire(ClusterCommand.REFRESH, view);
        FineLoggerFactory.getLogger().info("[Cluster] Member view changed {}, joined {}, left {}.", view, joined, left);
    }

    @Override
    public void contentsSet(Map<String, FineClusterNode> map) {
        FineLoggerFactory.getLogger().info("[Cluster] Node map received {} nodes, current node {}.", map.size(), current.getID());
    }

    @Override
    public void contentsCleared() {
        FineLoggerFactory.getLogger().info("[Cluster] Node map cleared, current node {}.", current.getID());
    }
}
