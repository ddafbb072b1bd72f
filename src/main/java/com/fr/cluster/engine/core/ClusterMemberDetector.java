/*
 * Decides, through one shared instance, whether a cluster node is alive and whether any node
 * besides this one exists. A node counts as alive when its ID is in the state service's heartbeat
 * set: it is checked once and, on a miss, again after waiting two beat intervals. The other-node
 * check first asks the channel view and only falls back to the persisted node table, probing each
 * entry with alive.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.MemberDetector;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.beat.assist.NodeBeatToRedisConfig;
import com.fr.cluster.engine.member.persistence.ClusterDBPersistence;
import com.fr.log.FineLoggerFactory;

import java.util.List;

public class ClusterMemberDetector implements MemberDetector {

    private static final ClusterMemberDetector INSTANCE = new ClusterMemberDetector();

    public static final String HEART_BEAT = "__node__heartbeat__";

    public static final String HEART_VALUE = "ok";

    private static final int HEART_TTL_COUNT = 2;

    private ClusterMemberDetector() {
    }

    public static ClusterMemberDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean alive(ClusterNode node) {
        // The local node is always reported alive without touching the heartbeat set.
        if (MachineMarker.currentID().equals(node.getID())) {
            return true;
        }

        boolean isAlive = false;

        try {
            isAlive = NodeBeatHelper.getStateServiceNodeBeat().contains(node.getID());

            if (isAlive) {
                return true;
            }
            // 等待若干个心跳间隔后再检查一次
            FineLoggerFactory.getLogger().info("[Cluster] Detector node alive waiting.");
            // With a beat interval of 3000 ms this blocks the caller for 6000 ms before the second
            // check.
            Thread.sleep(HEART_TTL_COUNT * NodeBeatToRedisConfig.getInstance().getBeatInterval());
            isAlive = NodeBeatHelper.getStateServiceNodeBeat().contains(node.getID());
            return isAlive;
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is logged and the node is reported
            // not alive.
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        } finally {
            FineLoggerFactory.getLogger().info("[Cluster] Detector node name {} id {} is {}.",
                    node.getName(), node.getID(), isAlive);
        }

        return false;
    }

    @Override
    public boolean isExistOtherNode() {
        String currentId = MachineMarker.currentID();
        //通过通道探测节点
        List<String> list = ClusterBridge.getView().listMemberNodesIds();

        // Removing the current ID leaves only other members, and any one left is enough.
        list.remove(currentId);

        if (list.size() > 0) {
            return true;
        }

        //通过持久化的节点表来查找是否存在存活节点
        ClusterNode[] nodes = ClusterDBPersistence.getInstance().getAll();
        // Each persisted node that misses its first heartbeat check costs a wait of two beat
        // intervals, so this scan can add up several such waits.
        for (ClusterNode node : nodes) {
            if (!currentId.equals(node.getID()) && alive(node)) {
                FineLoggerFactory.getLogger().info("[Cluster] Node {} is alive.", node.getID());
                return true;
            }
        }

        return false;
    }
}
