package com.fr.cluster.engine.member.beat.membership.rpc;

/**
 * Answered by a node that can be reached.
 */
public interface NodeReachableDetectorProvider {

    Boolean getNodeResponse();
}
