/*
 * Static helpers keep node heartbeats and node descriptions in a state hub, using two tables keyed
 * by node ID. The heartbeat table holds a BeatKeeperItem per node, each stored under one shared
 * alias so keysOfSameAlias lists every node that has beaten and not been deleted. The parameter
 * table holds a FineNodeItems built from the ClusterNode. Readers take IDs from the heartbeat
 * table, then fetch details from the parameter table. Parameter writes go through a single-thread
 * executor, so they run off the caller's thread one at a time in submission order. Except for the
 * two Set-returning methods, which throw, failures are logged and swallowed, returning empty
 * values.
 */
package com.fr.cluster.engine.member.beat;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.beat.assist.NodeBeatToRedisConfig;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.stable.StringUtils;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 工具类，用于集群的心跳功能。
 *
 */
public class NodeBeatHelper {

    private static final String NODE_BEAT_TABLE = "node_beat_table";

    private static final String NODE_BEAT_PARA_TABLE = "node_beat_para_table";

    /**
     * The alias attached to every heartbeat entry, used to list all nodes with a heartbeat.
     */
    private static final String NODE_BEAT_TABLE_ALIAS = "node_beat_table_alias";

    /**
     * One worker thread, so queued writes never overlap and run in submission order; it is created
     * when the class loads.
     */
    private static final ExecutorService EXECUTOR = ModuleContext.getExecutor()
            .newSingleThreadExecutor(new NamedThreadFactory("NodeBeatHelper"));

    private NodeBeatHelper() {

    }

    /**
     * delete node from the state service in the case the node quits.
     *
     * @param nodeID id
     */
    public static void delete(String nodeID) {
        try {
            // Delete obtains the tables through applyForCleanableService, while every other method
            // here uses applyForService.
            StateHubService nodeBeatStateHubService = StateHubManager.applyForCleanableService(NODE_BEAT_TABLE);
            StateHubService nodeBeatParaStateHubService = StateHubManager.applyForCleanableService(NODE_BEAT_PARA_TABLE);
            try {
                // If the heartbeat delete throws, the parameter delete is skipped, yet the cancel
                // message below is still logged.
                nodeBeatStateHubService.delete(nodeID);
                nodeBeatParaStateHubService.delete(nodeID);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            FineLoggerFactory.getLogger().info("[Cluster] node {} cancel heartbeat.", nodeID);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 节点的活跃标识
     *
     * @param node
     */
    public static void userBeat(ClusterNode node) {
        if (null == node) {
            return;
        }
        String nodeID = node.getID();
        if (StringUtils.isEmpty(nodeID)) {
            return;
        }
        try {
            StateHubService nodeBeatStateHubService = getStateHubService(NODE_BEAT_TABLE);
            try {
                // Read, beat, write back: an existing item keeps its earlier state and timeout,
                // and only its beat is updated.
                BeatKeeperItem item = (BeatKeeperItem) nodeBeatStateHubService.get(nodeID);
                if (item == null) {
                    if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                        FineLoggerFactory.getLogger().debug("[Cluster] The first heartbeat for the node({}).", nodeID);
                    }
                    // The timeout is read from the configuration only when a node's item is first
                    // created.
                    item = new BeatKeeperItem(nodeID, NodeBeatToRedisConfig.getInstance().getTimeout());
                }
                item.beat();
                // The alias is what makes this node appear in getStateServiceNodeBeat.
                nodeBeatStateHubService.put(nodeID, item, new String[]{NODE_BEAT_TABLE_ALIAS});
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // Logged even when the inner block failed and nothing was stored.
            FineLoggerFactory.getLogger().debug("[Cluster] Node({})'s heart is beating", nodeID);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 获取状态服务中对应的节点属性
     *
     * @param node
     * @return
     */
    public static NodeTrait[] getNodeTraits(ClusterNode node) {
        try {
            StateHubService nodeBeatParameterStateHubService = getStateHubService(NODE_BEAT_PARA_TABLE);
            try {
                // A null node throws here and is caught, giving an empty trait array.
                FineNodeItems item = (FineNodeItems) nodeBeatParameterStateHubService.get(node.getID());
                if (item == null) {
                    // A missing entry schedules an asynchronous save and answers from a fresh
                    // FineNodeItems of the given node, so a call made right after may still find
                    // nothing stored and queue another save.
                    keepNodeToStatusService(node);
                    item = new FineNodeItems(node);
                }
                return item.getTraits();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return new NodeTrait[0];
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new NodeTrait[0];
        }
    }

    /**
     * 获取状态服务中对应的节点名
     *
     * @param nodeID
     * @return
     */
    public static String getNodeName(String nodeID) {
        try {
            StateHubService nodeBeatParameterStateHubService = getStateHubService(NODE_BEAT_PARA_TABLE);
            try {
                FineNodeItems item = (FineNodeItems) nodeBeatParameterStateHubService.get(nodeID);
                if (item == null) {
                    // Empty string both for an unknown ID and for any failure, so callers cannot
                    // tell the two apart.
                    return "";
                }
                return item.getNode().getName();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return "";
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * 保存节点信息到状态服务
     *
     * @param node
     */
    public static void keepNodeToStatusService(final ClusterNode node) {
        // Returns at once; the Future is discarded, so failures inside the task are only logged.
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    StateHubService nodeBeatParameterStateHubService = getStateHubService(NODE_BEAT_PARA_TABLE);
                    try {
                        nodeBeatParameterStateHubService.put(node.getID(), new FineNodeItems(node));
                        FineLoggerFactory.getLogger().debug("[Cluster] Keep node({}) to status service.", node.getID());
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 获取状态服务总集群节点
     */
    public static Set<String> getStateServiceNodeBeat() throws Exception {
        StateHubService nodeBeatStateHubService = getStateHubService(NODE_BEAT_TABLE);
        return nodeBeatStateHubService.keysOfSameAlias(NODE_BEAT_TABLE_ALIAS);
    }

    /**
     * 获取状态服务中上一次保存的正常的mem节点(已被标记Void状态的要剔除)
     *
     * @return 集群 member 列表
     */
    public static Set<String> getStateServiceMemberNodeBeat() throws Exception {
        StateHubService nodeBeatParameterStateHubService = getStateHubService(NODE_BEAT_PARA_TABLE);
        Set<String> idSet = new HashSet<String>();
        // Each ID costs one lookup; IDs with no parameter entry or a state other than Member are
        // left out. Example: a Member, b Void, c missing gives {a}.
        for (String id : getStateServiceNodeBeat()) {
            FineNodeItems item = (FineNodeItems) nodeBeatParameterStateHubService.get(id);
            if (item != null && item.getNode() != null && ClusterNodeState.Member == item.getNode().getState()) {
                idSet.add(id);
            }
        }
        return idSet;
    }

    /**
     * 直接从状态服务器中拿上次的节点参数
     *
     * @return
     */
    public static List<ClusterNode> getNodesFromStateServiceBeat() {
        List<ClusterNode> nodeList = new ArrayList<ClusterNode>();
        try {
            Set<String> idSet = getStateServiceNodeBeat();
            StateHubService nodeBeatParameterStateHubService = getStateHubService(NODE_BEAT_PARA_TABLE);
            for (String id : idSet) {
                // Nodes with no parameter entry are skipped; an exception part way through returns
                // the nodes collected so far.
                FineNodeItems item = (FineNodeItems) nodeBeatParameterStateHubService.get(id);
                if (item != null && item.getNode() != null) {
                    nodeList.add(item.getNode());
                }
            }
            return nodeList;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return nodeList;
        }
    }

    /**
     * Asks StateHubManager on every call; no service is cached here.
     */
    private static StateHubService getStateHubService(final String nodeBeatTableAlias) {
        return StateHubManager.applyForService(nodeBeatTableAlias);
    }
}
