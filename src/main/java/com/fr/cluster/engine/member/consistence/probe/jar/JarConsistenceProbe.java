/*
 * Compares the JAR trait of a reference node with that of another node and wraps the result in a
 * ConsistentMessage. analyze takes the difference map from the trait comparison, and when every
 * list in it is empty the nodes agree and the text is OK. Otherwise it records both node names in
 * the shared JarDiffInfo instance and puts a localized notice into the message pool. It also
 * schedules a repeating JarCrashMessageScheduleJob and returns the reference node name together
 * with per-type difference details.
 */
package com.fr.cluster.engine.member.consistence.probe.jar;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ConsistentMessage;
import com.fr.cluster.engine.assist.monitor.config.JarConsistenceConfig;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;
import com.fr.cluster.engine.member.consistence.probe.jar.assist.JarDiffInfo;
import com.fr.cluster.engine.member.consistence.schedule.JarCrashMessageScheduleJob;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.MessageJumpType;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.module.ModuleContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * jar包信息一致性探针
 *
 */
public class JarConsistenceProbe implements TraitConsistenceProbe {

    /**
     * Placeholder keys for the notice parameters: the reference node's name goes under REF_NODE
     * and the compared node's name under COMPARE_NODE.
     */
    private static final String REF_NODE = "#node1name#";
    private static final String COMPARE_NODE = "#nodename#";
    private static final String REFERENCE_NODE = "referenceNode";
    private static final String DIFFERENCE_DETAILS = "differenceDetails";
    private static final int TEMPLATE_ID = 89;
    /**
     * Sized for the two entries, REFERENCE_NODE and DIFFERENCE_DETAILS, that buildExceptionMessage
     * puts.
     */
    private static final int INITIAL_CAPACITY = 2;
    private static final String OK = "OK";
    private static final String JUMP_PATH = "intelligence/cluster";
    private static final String JAR_CONSISTENCE_JOB_THREAD_NAME = "JarConsistenceJob";
    private static final String NEW_JAR_CONSISTENCE_JOB_THREAD_NAME = "NewJarConsistenceJob";

    /**
     * Created on the first mismatch; on a later mismatch, if it is still running, it is shut down
     * and replaced before the new job is scheduled.
     */
    private ScheduledExecutorService scheduler;

    @Override
    public NodeTrait.Type interestType() {
        return NodeTrait.Type.JAR;
    }

    @Override
    public ConsistentMessage analyze(ClusterNode refNode, ClusterNode comparedNode) {
        // Raw cast: the compareTo result is used as a map from exception type to the jar names
        // that differ under that type.
        Map<JarExceptionType, List<String>> jarExceptionTypeListMap = (Map) refNode.getTrait(NodeTrait.Type.JAR).compareTo(comparedNode.getTrait(NodeTrait.Type.JAR));

        // checkJarDiffInfo returns true only when no type lists any jar.
        if (!checkJarDiffInfo(jarExceptionTypeListMap)) {
            JarDiffInfo.getInstance().setRefNode(refNode.getName());
            JarDiffInfo.getInstance().setMatterNode(comparedNode.getName());
            return new ConsistentMessage(refNode, comparedNode, false, buildMessage(refNode, comparedNode, jarExceptionTypeListMap));
        } else {
            return new ConsistentMessage(refNode, comparedNode, true, OK);
        }
    }

    private Map<String, String> buildMessage(ClusterNode refNode, ClusterNode comparedNode, Map<JarExceptionType, List<String>> jarExceptionTypeListMap) {
        FineLoggerFactory.getLogger().warn("[Cluster] New cluster node's jar doesn't consist with first cluster node's jar.");
        BaseMessage baseMessage = buildBaseMessage(refNode, comparedNode);
        final BaseMessagePoolImpl pool = BaseMessagePoolImpl.getInstance();
        pool.insertMessage(baseMessage);

        if (scheduler == null) {
            scheduler = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(new NamedThreadFactory(JAR_CONSISTENCE_JOB_THREAD_NAME));
        } else if (!scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(new NamedThreadFactory(NEW_JAR_CONSISTENCE_JOB_THREAD_NAME));
        }
        // Both the initial delay and the period come from the configured message interval in
        // hours, so an interval of 24 gives a first run after 24 hours and then one every 24
        // hours.
        scheduler.scheduleAtFixedRate(new JarCrashMessageScheduleJob(), JarConsistenceConfig.getInstance().getMessageInterval(), JarConsistenceConfig.getInstance().getMessageInterval(), TimeUnit.HOURS);
        return buildExceptionMessage(refNode.getName(), jarExceptionTypeListMap);
    }

    /**
     * Gathers every list into one; an empty map, or one whose lists are all empty, counts as
     * consistent.
     */
    private boolean checkJarDiffInfo(Map<JarExceptionType, List<String>> jarExceptionTypeListMap) {
        List<String> jarList = new ArrayList<>();
        for (JarExceptionType exceptionType : jarExceptionTypeListMap.keySet()) {
            jarList.addAll(jarExceptionTypeListMap.get(exceptionType));
        }
        return jarList.isEmpty();
    }

    private Map<String, String> buildExceptionMessage(String refName, Map<JarExceptionType, List<String>> jarExceptionTypeListMap) {
        Map<String, String> exceptionMessage = new HashMap<>(INITIAL_CAPACITY);
        StringBuilder differenceDetails = new StringBuilder();
        for (JarExceptionType exceptionType : jarExceptionTypeListMap.keySet()) {
            // For example, the list ["a.jar", "b.jar"] gives "a.jar, b.jar"; types whose join is
            // empty add no line to the details.
            String exceptionJar = StableUtils.join(jarExceptionTypeListMap.get(exceptionType), ", ");
            if (StringUtils.isNotEmpty(exceptionJar)) {
                // Each line is the type's description, then the joined jar names, then a newline.
                differenceDetails.append(exceptionType.getDescription()).append(exceptionJar).append("\n");
            }
        }
        exceptionMessage.put(REFERENCE_NODE, refName);
        exceptionMessage.put(DIFFERENCE_DETAILS, differenceDetails.toString());
        return exceptionMessage;
    }

    /**
     * 构建不一致消息
     *
     * @param refNode
     * @param comparedNode
     */
    private BaseMessage buildBaseMessage(ClusterNode refNode, ClusterNode comparedNode) {
        JSONObject params = JSONObject.create();
        params.put(COMPARE_NODE, comparedNode.getName());
        params.put(REF_NODE, refNode.getName());
        params.put("#template_id#", TEMPLATE_ID);

        // The localized text takes the compared node's name first and the reference node's name
        // second.
        BaseMessage baseMessage = BaseMessage.createBaseMessage(
                params,
                InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Not_Consistence",
                        new String[]{
                                comparedNode.getName(),
                                refNode.getName()}
                ),
                "");

        baseMessage.setJumpPath(JUMP_PATH);
        baseMessage.setJumpType(MessageJumpType.MODULE);
        return baseMessage;
    }
}
