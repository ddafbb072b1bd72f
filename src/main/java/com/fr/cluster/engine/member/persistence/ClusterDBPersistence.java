package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.stable.Filter;
import com.fr.stable.Filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The nodes that ever joined the cluster, kept in the configuration database that every node of
 * the cluster shares, by node id.
 */
public class ClusterDBPersistence extends DefaultConfiguration {

    private static volatile ClusterDBPersistence instance;

    @Identifier("nodes")
    private ObjectMapConf<Map<String, FineClusterNode>> nodes = Holders.objMap(new HashMap<String, FineClusterNode>(), String.class, FineClusterNode.class);

    public static ClusterDBPersistence getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterDBPersistence.class);
        }
        return instance;
    }

    /**
     * The stored node of this node's id, or null.
     */
    public ClusterNode getCurrent() {
        return getNode(MachineMarker.currentID());
    }

    public ClusterNode getNode(String id) {
        return nodes.get(id);
    }

    public ClusterNode[] getAll() {
        return getNodes(Filters.<ClusterNode>all());
    }

    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> result = new ArrayList<ClusterNode>();
        for (FineClusterNode node : nodes.get().values()) {
            if (Filters.accept(filter, node)) {
                result.add(node);
            }
        }
        return result.toArray(new ClusterNode[0]);
    }

    public void addNode(FineClusterNode node) {
        nodes.put(node.getID(), node);
    }

    public void removeNode(String id) {
        nodes.remove(id);
    }

    public void updateNodeName(String id, final String name) {
        update(id, new NodeChange() {
            @Override
            public void apply(FineClusterNode node) {
                node.setName(name);
            }
        });
    }

    public void updateNodeIp(String id, final String ip) {
        update(id, new NodeChange() {
            @Override
            public void apply(FineClusterNode node) {
                node.setIP(ip);
            }
        });
    }

    public void updateNodeHttpPort(String id, final Integer port) {
        update(id, new NodeChange() {
            @Override
            public void apply(FineClusterNode node) {
                node.setHttpPort(port);
            }
        });
    }

    private void update(String id, NodeChange change) {
        FineClusterNode node = nodes.get(id);
        if (node == null) {
            return;
        }
        change.apply(node);
        nodes.put(id, node);
    }

    private interface NodeChange {
        void apply(FineClusterNode node);
    }
}
