/*
 * Keeps the cluster's node records in a JGroups ReplicatedHashMap keyed by node ID, next to a
 * local, unreplicated map of per-node state overrides. The constructor resolves this machine's
 * record from the properties file, then the DB persistence, then an old DB entry with a local IP
 * and the same detector port, and otherwise builds a new one. It then fills in runtime details,
 * puts the record, writes it back to properties and registers a PersistenceNotification. Update
 * methods end in addNode, which re-puts the record so the change is replicated. suspect and
 * unSuspect keep the override map and, through a StateHubService under a cluster lock, decide
 * whether AfterUnSuspect fires.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.collections.FineCollections;
import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.core.ServerDetector;
import com.fr.stable.os.OperatingSystem;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import org.jgroups.blocks.ReplicatedHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class ReplicatedPersistence implements ClusterPersistence {
    /**
     * Members share this map, and a changed record reaches them only when it is put again, which
     * is why the update paths call addNode.
     */
    private final ReplicatedHashMap<String, FineClusterNode> nodeMap;
    /**
     * Local overrides keyed by node ID; only suspect writes here, always with Suspend, and
     * resetNodeState drops IDs that left the view.
     */
    private final Map<String, ClusterNodeState> nodeState = new ConcurrentHashMap<>(4);

    public ReplicatedPersistence(ReplicatedHashMap<String, FineClusterNode> nodeMap) {
        this.nodeMap = nodeMap;
        // Registration of the current node runs inside the constructor; any exception is logged
        // and swallowed, so the object can exist without a current entry.
        init();
    }

    private void init() {
        try {
            readAndAddCurrentNode();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void readAndAddCurrentNode() {
        FineClusterNode node = searchForCurrent();
        if (node == null) {
            node = createNewCurrentNode();
        }
        // The record is completed before it goes to the status service and the map, and the
        // notifier is added only after the current node is already in the map.
        FineClusterNode completed = completeCurrentNode(node);
        keepCurrentNodeToStatusService(completed);
        addNode(completed);
        //将当前节点信息存入props文件
        NodePersistenceUtils.persistNodeToProperties(completed);
        nodeMap.addNotifier(new PersistenceNotification(completed));
    }

    /**
     * 先从本地props读取，没有则从DB读取当前节点，
     * 仍没有则在DB中查找IP、端口一致的旧节点。
     */
    private FineClusterNode searchForCurrent() {
        FineClusterNode node = readCurrentNodeFromProp();
        if (node == null) {
            node = findByDBPersistence();
        }
        if (node == null) {
            node = findPossibleCurrentNode();
        }
        return node;
    }

    private FineClusterNode findByDBPersistence() {
        try {
            // Works on a clone instead of the instance the DB persistence handed back; a clone
            // failure is logged and treated as not found.
            FineClusterNode current = (FineClusterNode) ClusterDBPersistence.getInstance().getCurrent();
            if (current == null) {
                return null;
            }
            return current.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 在DB中找出要启动节点可能的旧节点信息(ID不同，但IP，端口一致)
     */
    private FineClusterNode findPossibleCurrentNode() {
        // Only DB entries not already present in the replicated map are candidates, so a node live
        // in the cluster is never taken over.
        ClusterNode[] nodes = ClusterDBPersistence.getInstance().getNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode node) {
                return !nodeMap.containsKey(node.getID());
            }
        });

        FineClusterNode node = null;
        // Every match is deleted from the DB and the last one wins: two stale entries A and B,
        // both on a local address with the detector port, are both removed and B's clone comes
        // back under the current machine ID.
        for (final ClusterNode clusterNode : nodes) {
            final FineClusterNode fineClusterNode = (FineClusterNode) clusterNode;
            if (isIPPortIdentical(fineClusterNode)) {
                try {
                    node = fineClusterNode.clone();
                    node.setID(MachineMarker.currentID());
                    ClusterDBPersistence.getInstance().removeNode(fineClusterNode.getID());
                } catch (CloneNotSupportedException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return node;
    }

    /**
     * 是否是当前节点的旧节点：节点IP属于本机地址，探测端口不是默认值且与节点端口一致
     *
     * @param clusterNode 节点
     * @return 是否是
     */
    private boolean isIPPortIdentical(FineClusterNode clusterNode) {
        int detectorPort = PortDetectorService.getDetectorPort();
        // If the detector port equals DEFAULT_PORT this is false for any IP, so an old record is
        // adopted only for a non-default detector port that equals its HTTP port.
        return ClusterEngineUtils.getAllAddresses().contains(clusterNode.getIP()) && detectorPort != NodePersistenceUtils.DEFAULT_PORT && clusterNode.getHttpPort() == detectorPort;
    }

    private FineClusterNode readCurrentNodeFromProp() {
        return NodePersistenceUtils.createNodeFromProperties();
    }

    private FineClusterNode completeCurrentNode(final FineClusterNode node) {
        final String id = node.getID();
        // A record under another ID, for example found in the DB, has that old DB entry deleted
        // and is re-keyed to the current machine ID.
        if (!ComparatorUtils.equals(id, MachineMarker.currentID())) {
            ClusterDBPersistence.getInstance().removeNode(id);
            node.setID(MachineMarker.currentID());
        }
        // A new UUID is set on every start, even when the ID is reused.
        node.setUuid(GeneralUtils.getUUID());
        int detectorPort = PortDetectorService.getDetectorPort();
        // A default detector port keeps the stored HTTP port.
        if (detectorPort != NodePersistenceUtils.DEFAULT_PORT) {
            node.setHttpPort(detectorPort);
        }
        node.setWebContextName(ProductConstants.getWebContextName());
        node.setOsName(OperatingSystem.getOperatingSystem().getType().getName());
        node.setWebServerName(ServerDetector.getCurrentServer().getName());
        final NodeTrait[] traits = NodePersistenceUtils.collectTraits();
        for (NodeTrait trait : traits) {
            node.addTrait(trait);
        }
        // Returns the clone; if cloning fails it logs and returns null, and that null is what the
        // caller passes on.
        FineClusterNode copy = null;
        try {
            copy = node.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        FineLoggerFactory.getLogger().info("[Cluster] Completed {}", copy);
        return copy;
    }

    private void keepCurrentNodeToStatusService(FineClusterNode node) {
        NodeBeatHelper.keepNodeToStatusService(node);
    }

    private FineClusterNode createNewCurrentNode() {
        // New records start as NotStarted with the current detector port.
        return FineClusterNode.build(MachineMarker.currentID(), MachineMarker.currentName(), PortDetectorService.getDetectorPort(), ClusterNodeState.NotStarted);
    }

    /**
     * 立即把节点状态刷入nodeMap的Map（MapPutEvent），包括其他节点
     */
    @Override
    public void updateCurrentNode(@NotNull ClusterNodeState nodeState) {
        // Expects the current node to be in the map, as the constructor arranges; the put happens
        // only when the state really changes, so an unchanged state causes no replication.
        FineClusterNode clusterNode = nodeMap.get(MachineMarker.currentID());
        if (!nodeState.equals(clusterNode.getState())) {
            clusterNode.setState(nodeState);
            addNode(clusterNode);
        }
    }

    private void addNode(FineClusterNode node) {
        nodeMap.put(node.getID(), node);
        FineLoggerFactory.getLogger().info("[Cluster] Update {}", node);
    }

    public void removeNode(String id) {
        nodeMap.remove(id);
    }

    @Override
    public void updateConnectivity(ClusterView view) {
        final Collection<FineClusterNode> values = nodeMap.values();
        for (FineClusterNode node : values) {
            String id = node.getID();

            // Nodes missing from the view drop to NotStarted only when the member detector cannot
            // reach them; nodes in the view become Member.
            if (view.getNodeById(id) == null) {
                // 不在最新视图中且探测不到存活时，重置为NotStarted
                if (!ClusterBridge.getMemberDetector().alive(node)) {
                    FineLoggerFactory.getLogger().info("[Cluster] Node {} is not in latest view, reset it's status to '{}'.", id, ClusterNodeState.NotStarted);
                    node.setState(ClusterNodeState.NotStarted);
                }
            } else {
                FineLoggerFactory.getLogger().info("[Cluster] Node {} is in latest view, reset it's status to '{}'.", id, ClusterNodeState.Member);
                node.setState(ClusterNodeState.Member);
            }
            // Every node is re-put here, changed or not.
            addNode(node);
        }
        // Overrides for IDs missing from the view are discarded afterwards.
        resetNodeState(view.listNodes());
    }

    @Override
    public ClusterNode getNode(String id) {
        return nodeMap.get(id);
    }

    @Override
    public ClusterNode getCurrent() {
        return getNode(MachineMarker.currentID());
    }

    @Override
    public ClusterNode[] getAll() {
        return getNodes(Filters.<ClusterNode>all());
    }

    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> nodes = new ArrayList<ClusterNode>();

        // A null filter accepts every node.
        filter = filter == null ? Filters.<ClusterNode>all() : filter;
        for (FineClusterNode fineClusterNode : nodeMap.values()) {
            if (filter.accept(fineClusterNode)) {
                nodes.add(fineClusterNode);
            }
        }
        return nodes.toArray(new ClusterNode[0]);
    }

    @Override
    public void updateNodeName(@NotNull String id, @NotNull String name) {
        // Blank or unknown IDs are ignored without error, and an equal name skips the put.
        if (StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            if (!name.equals(node.getName())) {
                node.setName(name);
                addNode(node);
            }
        }
    }

    @Override
    public void updateNodeIp(@NotNull String id, @NotNull String ip) {
        if (StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            if (!ip.equals(node.getIP())) {
                node.setIP(ip);
                addNode(node);
            }
        }
    }

    @Override
    public void updateNodeHttpPort(@NotNull String id, @NotNull Integer httpPort) {
        // A port of 0 is ignored like a blank or unknown ID.
        if (httpPort != 0 && StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            if (!httpPort.equals(node.getHttpPort())) {
                node.setHttpPort(httpPort);
                addNode(node);
            }
        }
    }

    @Override
    public void updateNodeTrait(@NotNull String id, @NotNull NodeTrait trait) {
        // Traits are added and re-put with no check for a change.
        if (StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = nodeMap.get(id);
            node.addTrait(trait);
            addNode(node);
        }
    }

    /**
     * Keeps input order and returns a new list; null or empty input gives an empty list, and null
     * elements stay null.
     */
    List<ClusterNode> processNodeListState(List<ClusterNode> nodes) {
        List<ClusterNode> nodeList = new ArrayList<ClusterNode>();
        if (CollectionUtils.isEmpty(nodes)) {
            return nodeList;
        }
        for (ClusterNode node : nodes) {
            nodeList.add(processNodeState(node));
        }
        return nodeList;
    }

    ClusterNode processNodeState(ClusterNode node) {
        if (node == null) {
            return null;
        }
        // With overrides {n1 → Suspend}, a Member record for n1 comes back as a clone set to
        // Suspend while the map keeps Member; n2 comes back as the same instance.
        if (CollectionUtils.isEmpty(nodeState)) {
            return node;
        }
        FineClusterNode result = (FineClusterNode) node;
        String id = node.getID();
        if (StringUtils.isNotEmpty(id) && nodeState.containsKey(id)) {
            try {
                result = ((FineClusterNode) node).clone();
                Optional.ofNullable(nodeState.get(id)).ifPresent(result::setState);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void suspect(String id) {
        FineClusterNode node = nodeMap.get(id);
        // The override is only recorded for a known ID, but the suspect entry for this member
        // under alias clusterError is written in every case.
        if (node != null) {
            nodeState.put(id, ClusterNodeState.Suspend);
        }
        try {
            getStateHubService().put(ClusterBridge.getView().getCurrentId(), "suspect", new String[]{"clusterError"});
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
    }

    @Override
    public void unSuspect(String id) {
        // Only a Suspend override is cleared, and checkFire runs only after such a removal.
        if (!CollectionUtils.isEmpty(nodeState) && nodeState.get(id) != null && ClusterNodeState.Suspend.equals(nodeState.get(id))) {
            nodeState.remove(id);
            checkFire(id);
        }
    }

    private void resetNodeState(List<ClusterNode> list) {
        List<String> ids = new ArrayList<String>();
        for (ClusterNode clusterNode : list) {
            ids.add(clusterNode.getID());
        }
        nodeState.entrySet().removeIf(entry -> !ids.contains(entry.getKey()));
    }

    private void checkFire(String id) {
        // Fires only once no overrides remain at all and shouldCatchUpWith returns true; the event
        // carries the un-suspected node's record.
        if (CollectionUtils.isEmpty(nodeState) && !nodeState.containsValue(ClusterNodeState.Suspend)) {
            if (!shouldCatchUpWith()) {
                return;
            }
            EventDispatcher.fire(ClusterLifecycle.AfterUnSuspect, nodeMap.get(id));
        }
    }

    private boolean shouldCatchUpWith() {
        try {
            // Under a cluster lock named after this class, this member's suspect entry is deleted
            // and the clusterError alias is checked; the result is true only when no member is
            // still listed there.
            FineCollections.getInstance().getClient().getLock(ReplicatedPersistence.class.getName()).lock();
            getStateHubService().delete(ClusterBridge.getView().getCurrentId());
            return CollectionUtils.isEmpty(getStateHubService().getAlias("clusterError"));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        } finally {
            FineCollections.getInstance().getClient().getLock(ReplicatedPersistence.class.getName()).unlock();
        }
        // Any exception ends in false, so no event is fired.
        return false;
    }

    private StateHubService getStateHubService() {
        // The service is looked up by name on every call.
        return StateHubManager.applyForService("clusterCatchUpWithController");
    }

    public Map<String, ClusterNodeState> getNodeState() {
        // Returns the live override map itself, so changes made through it affect processNodeState
        // and unSuspect.
        return nodeState;
    }
}
