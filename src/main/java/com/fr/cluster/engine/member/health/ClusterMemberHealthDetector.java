/*
 * Detects drift in cluster membership by comparing the node ids that have a StateService heartbeat
 * with the members of the current cluster view. activeHealthDetect records the module as healthy
 * or dead and throws on a mismatch. loopHealthDetect repeats that check on a scheduled thread and
 * counts failures, resetting the count after each success. When the counter fires, activeHealthFix
 * sends a rate-limited message naming the nodes. Those names live in two fields written by the
 * last failing comparison, so a message has content only after a detection has failed.
 */
package com.fr.cluster.engine.member.health;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.engine.assist.Counter;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.health.config.ClusterMemberHealthConfig;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.ListenerAdaptor;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.health.detector.HealthClientMan;
import com.fr.health.detector.impl.DefaultHealthClientMan;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * jgroups view中维护的节点与服务器端StateService维护的节点,保持一致.
 * <p>
 * 集群运行过程中,task在jgroups view维护的节点中运行.
 * 避免因集群节点的差异,导致节点差异或节点的异常.（不一致）
 */
public class ClusterMemberHealthDetector extends AbstractHealthDetectorClient {

    /**
     * Used both by the reset in activeHealthDetect and by the check in activeHealthFix, so a
     * healthy pass reopens the message window.
     */
    private static final String LIMITER_NAME_SPACE = "cluster_member_limiter_namespace";
    private static final String CLUSTER_MEMBER_HEALTH_THREAD_NAME = "ClusterMemberHealthMonitorSchedule";
    private static final String CLUSTER_MEMBER_MODULE_DEATH_INFO = "cluster members may have errors";
    /**
     * 节点心跳丢失次数,超过重试次数则进行告警
     */
    private static final int HEARTBEAT_LOST_COUNT = 2;

    private boolean runFlag;

    /**
     * Space-separated names of nodes that have a heartbeat but are absent from the view, set just
     * before compareNodes throws; the other field holds the names of the view members.
     */
    String diffNode = "";

    String jGroupsNode = "";

    private ScheduledExecutorService monitorService = null;

    public ClusterMemberHealthDetector() {

    }

    @Override
    public void loopHealthDetect() {
        if (runFlag) {
            return;
        }
        // The counter gets HEARTBEAT_LOST_COUNT and a listener that runs activeHealthFix; only
        // failures with no successful run between them add up.
        Counter counter = Counter.on(HEARTBEAT_LOST_COUNT, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                /**
                 * 间隔异常时间后，发送告警
                 */
                ClusterMemberHealthDetector.this.activeHealthFix();
            }
        });
        // A single pooled thread keeps runs from overlapping. The fixed delay is measured from the
        // end of one run to the start of the next, and the first run also waits one interval.
        monitorService = Executors.newScheduledThreadPool(1,
                new NamedThreadFactory(CLUSTER_MEMBER_HEALTH_THREAD_NAME, true));
        monitorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    ClusterMemberHealthDetector.this.activeHealthDetect();
                    counter.reset();
                } catch (Exception e) {
                    // Exceptions are caught here because one thrown from a scheduled task would
                    // stop all later runs.
                    counter.count();
                    FineLoggerFactory.getLogger().error(e.getMessage());
                }
            }
        }, ClusterMemberHealthConfig.getInstance().getDetectorInterval(),
                ClusterMemberHealthConfig.getInstance().getDetectorInterval(), TimeUnit.SECONDS);
        runFlag = true;
    }

    @Override
    public void stopLoopHealthDetect() {
        runFlag = false;
        // A shut-down executor cannot be restarted, so a later loopHealthDetect creates a new one.
        if (monitorService != null && !monitorService.isShutdown()) {
            monitorService.shutdown();
        }
    }

    /**
     * 比较StateService心跳节点与jgroups view节点,不一致时抛出异常.
     */
    @Override
    public void activeHealthDetect() {
        Set<String> stateServiceMemberNodeBeat;
        try {
            // If the heartbeats cannot be read, this logs and returns without throwing or updating
            // health, so callers such as the all-node checker treat it as a pass.
            stateServiceMemberNodeBeat = NodeBeatHelper.getStateServiceMemberNodeBeat();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
            return;
        }
        List<ClusterNode> clusterNodeList = ClusterBridge.getView().listMemberNodes();

        try {
            // Any mismatch marks the module dead and is rethrown wrapped, which is the failure the
            // loop counts.
            compareNodes(stateServiceMemberNodeBeat, clusterNodeList);
            MessageCallLimiterUtils.resetStandaloneFreqCheck(LIMITER_NAME_SPACE,
                    TimeUnit.HOURS, ClusterMemberHealthConfig.getInstance().getMessageInterval());
            FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.CLUSTER_MEMBER_MODULE,
                    FineHealthDetails.Level.HEALTH, "all right", FineHealthDetails.Priority.DANGER);
        } catch (Exception e) {
            FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.CLUSTER_MEMBER_MODULE,
                    FineHealthDetails.Level.DEATH,
                    CLUSTER_MEMBER_MODULE_DEATH_INFO,
                    FineHealthDetails.Priority.DANGER);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void activeHealthFix() {
        // When the limiter for this namespace refuses within the configured interval in hours, no
        // message is sent.
        boolean access = MessageCallLimiterUtils.callStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS,
                ClusterMemberHealthConfig.getInstance().getMessageInterval());
        if (!access) {
            return;
        }
        inform(diffNode, jGroupsNode);
    }

    @Override
    public FineHealthDetails.Type key() {
        return FineHealthDetails.Type.CLUSTER_MEMBER_MODULE;
    }

    @Override
    public HealthClientMan man() {
        return new DefaultHealthClientMan();
    }


    /**
     * Parameters are positional for the template: the differing names first, then the view names.
     */
    private void inform(String diffNodeName, String jGroupsNodeName) {
        List<String> parameters = new ArrayList<String>();
        parameters.add(diffNodeName);
        parameters.add(jGroupsNodeName);
        inform(ClusterMessageTemplate.CLUSTER_MEMBER_ERROR_REMINDER_ID.getId(), parameters);
    }

    private void compareNodes(Set<String> stateServiceNodeBeat, List<ClusterNode> jgroupsNodeList) throws Exception {
        // An empty view leaves nothing to compare, so the check passes whatever the heartbeats
        // say.
        if (CollectionUtils.isEmpty(jgroupsNodeList)) {
            return;
        }
        // Copied before the removal below so the exception text can still show the full heartbeat
        // set.
        Set<String> stateServiceNodeIDs = new HashSet<String>(stateServiceNodeBeat);
        Set<String> jgroupsNodeIDs = new HashSet<String>();
        for (ClusterNode node : jgroupsNodeList) {
            jgroupsNodeIDs.add(node.getID());
        }
        // This changes the caller's set, leaving only ids that have a heartbeat but no view
        // member; view members without a heartbeat are not flagged. For example, heartbeats {A, B,
        // C} and view {A, B} leave {C}, so diffNode becomes C's name and jGroupsNode the names of
        // A and B.
        stateServiceNodeBeat.removeAll(jgroupsNodeIDs);

        if (CollectionUtils.isNotEmpty(stateServiceNodeBeat)) {
            StringBuilder sb = new StringBuilder();
            for (String nodeID : jgroupsNodeIDs) {
                sb.append(ClusterBridge.getView().getNodeById(nodeID).getName()).append(" ");
            }

            jGroupsNode  = StringUtils.trim(sb.toString());
            sb = new StringBuilder();
            for (String nodeID : stateServiceNodeBeat) {
                //在StateService中存在该节点，在Jgroups中却没有，说明节点异常
                sb.append(NodeBeatHelper.getNodeName(nodeID)).append(" ");
            }
            diffNode =StringUtils.trim(sb.toString());
            throw new RuntimeException(String.format("[Cluster] Cluster members may have errors. JGroupsNodes:%s, StateServiceNodes:%s.", jgroupsNodeIDs, stateServiceNodeIDs));
        }
    }
}
