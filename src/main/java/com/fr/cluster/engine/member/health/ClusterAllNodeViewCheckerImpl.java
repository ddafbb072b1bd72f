/*
 * Checks connectivity health across the cluster and, when every node reports healthy, makes every
 * node catch up. It calls nodes through an RPC proxy that can target one node or all of them, and
 * falls back to the local instance when there is no proxy. The single instance gets its
 * persistence and controller through chained setters. Until those are set, the local check answers
 * false and catch-up does nothing. The nested ticket builds the proxy during join while holding a
 * cluster lock from beforeJoin to afterJoin, and clears the proxy on leaving.
 */
package com.fr.cluster.engine.member.health;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.engine.member.controller.ClusterNodeController;
import com.fr.cluster.engine.member.health.api.ClusterAllNodeViewChecker;
import com.fr.cluster.engine.member.persistence.ReplicatedPersistence;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.proxy.BaseRPCTargetSwitcher;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcherFactory;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ClusterAllNodeViewCheckerImpl implements ClusterAllNodeViewChecker {

    /**
     * Volatile so that the double-checked creation in getInstance gives other threads a fully
     * built object.
     */
    private static volatile ClusterAllNodeViewCheckerImpl instance = null;
    private ReplicatedPersistence replicatedPersistence;
    private ClusterNodeController clusterNodeController;

    private ClusterAllNodeViewCheckerImpl() {
    }

    public static ClusterAllNodeViewCheckerImpl getInstance() {
        if (instance == null) {
            synchronized (ClusterAllNodeViewCheckerImpl.class) {
                if (instance == null) {
                    instance = new ClusterAllNodeViewCheckerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Shared ticket whose proxy exists only between approach and onLeft; all remote calls in this
     * class go through it.
     */
    private final static ClusterProxy TICKET = new ClusterProxy();

    public static ClusterProxy getTicket() {
        return TICKET;
    }

    /**
     * A null or empty id becomes null, which the ticket turns into a call to all nodes rather than
     * to one target.
     */
    private ClusterAllNodeViewChecker getProxy(String id) {
        if (StringUtils.isEmpty(id)) {
            return getTicket().getProxy(null);
        }
        return getTicket().getProxy(id);
    }

    public ClusterAllNodeViewCheckerImpl replicatedPersistence(ReplicatedPersistence replicatedPersistence) {
        this.replicatedPersistence = replicatedPersistence;
        return this;
    }

    public ClusterAllNodeViewCheckerImpl clusterNodeController(ClusterNodeController clusterNodeController) {
        this.clusterNodeController = clusterNodeController;
        return this;
    }

    /**
     * Answer each node gives when queried over RPC: false if persistence was never wired, true for
     * an empty state map, and false as soon as any recorded state is Suspend.
     */
    @Override
    public Boolean checkConnectivityHealth() {
        if (replicatedPersistence == null) {
            return false;
        }
        Map<String, ClusterNodeState> nodeSet = replicatedPersistence.getNodeState();
        if (CollectionUtils.isEmpty(nodeSet)) {
            return true;
        }
        for (ClusterNodeState o : nodeSet.values()) {
            if (ClusterNodeState.Suspend.equals(o)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkAllNodeConnectivityHealth() {
        // Uses a new detector on each call; activeHealthDetect throws when heartbeats list a node
        // missing from the view, which fails the check before any RPC is made.
        ClusterMemberHealthDetector detector = new ClusterMemberHealthDetector();
        try {
            detector.activeHealthDetect();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Cluster] Cluster members may have errors, Cluster is not health.");
            return false;
        }
        try {
            for (String id : getAllNodeIds()) {
                // getProxy sets the shared switcher target just before this call, so the two must
                // stay together; a null reply counts as unhealthy.
                Boolean healthy = getProxy(id).checkConnectivityHealth();
                if (healthy == null || !healthy) {
                    return false;
                }
            }
            return true;
        } catch (Exception e1) {
            FineLoggerFactory.getLogger().error(e1, e1.getMessage());
            FineLoggerFactory.getLogger().error("[Cluster] RPC failed, Cluster is not health.");
            return false;
        }
    }

    private List<String> getAllNodeIds() {
        return ClusterBridge.getView().listNodesIds();
    }

    @Override
    public void catchUpWith() {
        if (this.clusterNodeController == null) {
            return;
        }
        this.clusterNodeController.catchUpWith();
    }

    /**
     * Stops at the first node that throws; the exception reaches catchUpWithAfterUnSuspect, which
     * logs it.
     */
    private void allNodeCatchUpWith() {
        for (String id : getAllNodeIds()) {
            getProxy(id).catchUpWith();
        }
    }


    @Override
    public void catchUpWithAfterUnSuspect(ClusterNode clusterNode) {
        // The lock is taken before the try so the finally unlock runs only once the lock is held;
        // catch-up happens only when every node passes the health check.
        lockViaFineLock();
        try {
            if (checkAllNodeConnectivityHealth()) {
                FineLoggerFactory.getLogger().info("[Cluster] Cluster resume from error status. Start to catch up with...");
                allNodeCatchUpWith();
                FineLoggerFactory.getLogger().info("[Cluster] Cluster resume from error status. Catch up with success.");
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Cluster] Catch up with after unSuspect failed.");
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            unlockViaFineLock();
        }
    }

    private void lockViaFineLock() {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} locking.", ClusterAllNodeViewCheckerImpl.class.getName());
        }
        getFineLock().lock();
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} locked.", ClusterAllNodeViewCheckerImpl.class.getName());
        }
    }

    private void unlockViaFineLock() {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} unlocking.", ClusterAllNodeViewCheckerImpl.class.getName());
        }
        getFineLock().unlock();
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} unlocked.", ClusterAllNodeViewCheckerImpl.class.getName());
        }
    }

    /**
     * Looked up by the class name on every call, so lock and unlock address the same named lock.
     */
    private FineLock getFineLock() {
        return FineCollections.getInstance().getClient().getLock(ClusterAllNodeViewCheckerImpl.class.getName());
    }

    public static class ClusterProxy extends ClusterTicketAdaptor {

        private volatile ClusterAllNodeViewChecker proxy;

        private ClusterProxy() {
            proxy = null;
        }

        private static final BaseRPCTargetSwitcher SWITCHER = RPCTargetSwitcherFactory.getInstance().build(false);

        private volatile ClusterLock lock;

        @Override
        public void beforeJoin() {
            // This lock stays held through approach, which also passes it to the proxy builder,
            // until afterJoin releases it.
            lock = ClusterBridge.getLockFactory().get(ClusterProxy.class);
            lock.lock();
        }

        @Override
        public void approach(ClusterToolKit toolKit) {
            // Wraps the local singleton so that remote nodes run its methods, with the shared
            // switcher choosing the target and a timeout of 300000.
            proxy = (ClusterAllNodeViewChecker) toolKit.getRPCProxyFactory().newBuilder(ClusterAllNodeViewCheckerImpl.getInstance())
                    .setCustomInvokeStrategy(SWITCHER)
                    .setClusterLock(lock)
                    .setTimeout(300000L)
                    .build();
        }

        @Override
        public void afterJoin() {
            lock.unlock();
        }

        @Override
        public void onLeft() {
            // After leaving, getProxy returns the local instance, so checks and catch-up run only
            // on this node.
            proxy = null;
            lock = null;
        }

        private ClusterAllNodeViewChecker getProxy(String id) {
            // Before join or after leaving, returns the local instance and leaves the switcher as
            // it is.
            if (proxy == null) {
                return ClusterAllNodeViewCheckerImpl.getInstance();
            }
            if (StringUtils.isEmpty(id)) {
                SWITCHER.setInvokeAll();
            } else {
                SWITCHER.setTarget(id);
            }
            return proxy;
        }
    }
}
