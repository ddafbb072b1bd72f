package com.fr.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.lock.ClusterLock;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ClusterBridgeTest {

    @Test
    public void standaloneIsOneNodeWithJvmLocks() throws Exception {
        assertFalse(ClusterBridge.isClusterMode());
        assertFalse(ClusterBridge.getConfig().isCluster());

        ClusterNode current = ClusterBridge.getView().getCurrent();
        assertNotNull(current.getID());
        assertEquals(ClusterNodeState.Member, current.getState());
        assertEquals(Collections.singletonList(current), ClusterBridge.getView().listMemberNodes());
        assertEquals(Collections.singletonList(current.getID()), ClusterBridge.getView().listNodesIds());
        assertSame(current, ClusterBridge.getView().getNodeById(current.getID()));
        assertTrue(ClusterBridge.getView().listNodes(node -> node.getState() != ClusterNodeState.Member).isEmpty());
        assertTrue(ClusterBridge.getMemberDetector().alive(current));
        assertFalse(ClusterBridge.getMemberDetector().isExistOtherNode());

        // one name, one lock: the lock taken here keeps another thread out until it is released
        ClusterLock lock = ClusterBridge.getLockFactory().get(ClusterBridgeTest.class);
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            lock.lock();
            try {
                assertFalse(other.submit(() -> ClusterBridge.getLockFactory().get(this).tryLock()).get());
                assertFalse(other.submit(() -> ClusterBridge.getLockFactory().get(ClusterBridgeTest.class).tryLock()).get());
            } finally {
                lock.unlock();
            }
            assertTrue(other.submit(() -> {
                ClusterLock l = ClusterBridge.getLockFactory().get(ClusterBridgeTest.class);
                boolean got = l.tryLock();
                l.unlock();
                return got;
            }).get());
        } finally {
            other.shutdown();
            other.awaitTermination(5, TimeUnit.SECONDS);
        }
    }
}
