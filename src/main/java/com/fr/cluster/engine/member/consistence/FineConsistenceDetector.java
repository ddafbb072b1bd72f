package com.fr.cluster.engine.member.consistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.message.ConsistentMessage;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs each probe on the two nodes, as the cluster persistence knows them now, and logs what the
 * probes found; nothing is compared while either node is missing.
 */
public class FineConsistenceDetector implements ClusterConsistenceDetector {

    private final ClusterPersistence persistence;

    private final List<TraitConsistenceProbe> probes = new CopyOnWriteArrayList<TraitConsistenceProbe>();

    public FineConsistenceDetector(ClusterPersistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public void registerProbe(TraitConsistenceProbe probe) {
        probes.add(probe);
    }

    @Override
    public void detect(ClusterNode refNode, ClusterNode comparedNode) {
        if (refNode == null || comparedNode == null) {
            return;
        }
        ClusterNode ref = latest(refNode);
        ClusterNode compared = latest(comparedNode);
        for (TraitConsistenceProbe probe : probes) {
            if (ref.getTrait(probe.interestType()) == null || compared.getTrait(probe.interestType()) == null) {
                FineLoggerFactory.getLogger().info("[Cluster] No {} trait to compare of {} and {}.", probe.interestType(), ref.getName(), compared.getName());
                continue;
            }
            try {
                ConsistentMessage message = probe.analyze(ref, compared);
                if (message.isConsistent()) {
                    FineLoggerFactory.getLogger().info("[Cluster] {} of node {} consistent with node {}.", probe.interestType(), compared.getID(), ref.getID());
                } else {
                    FineLoggerFactory.getLogger().warn("[Cluster] {} of node {} inconsistent with node {}: {}", probe.interestType(), compared.getID(), ref.getID(), message.getMessage());
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private ClusterNode latest(ClusterNode node) {
        ClusterNode stored = persistence.getNode(node.getID());
        return stored == null ? node : stored;
    }
}
