package com.fr.cluster.engine.member.consistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;

/**
 * Compares the traits of a node with those of a reference node through its probes.
 */
public interface ClusterConsistenceDetector {

    void registerProbe(TraitConsistenceProbe probe);

    void detect(ClusterNode refNode, ClusterNode comparedNode);
}
