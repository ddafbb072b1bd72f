/*
 * Wraps a ReplicatedPersistence and the ClusterDBPersistence singleton behind one read-write lock.
 * Updates take the write lock and reads take the read lock, so a reader going through this class
 * never sees an update from it half applied. Reads come from the replicated store and pass through
 * its processNodeState or processNodeListState before they are returned; getAll also merges in the
 * database's nodes. Name, IP and port changes go to both stores, while state, connectivity and
 * trait changes reach only the replicated store. At construction the database is seeded with a
 * copy of the current node if it has none.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.stable.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FineClusterPersistence implements ClusterPersistence {
    private final ClusterDBPersistence DB_PERSISTENCE;
    private final ReplicatedPersistence REPLICATED_PERSISTENCE;
    private final ReadWriteLock LOCK;
    private final Lock READ;
    private final Lock WRITE;

    /**
     * init runs last, after the locks and both stores are assigned, because it uses both stores.
     */
    public FineClusterPersistence(ReplicatedPersistence replicatedPersistence) throws Exception {
        DB_PERSISTENCE = ClusterDBPersistence.getInstance();
        LOCK = new ReentrantReadWriteLock();
        READ = LOCK.readLock();
        WRITE = LOCK.writeLock();
        REPLICATED_PERSISTENCE = replicatedPersistence;
        init();
    }

    private void init() throws Exception {
        // The replicated store's current node must be a FineClusterNode, or this cast throws
        // ClassCastException and construction fails.
        FineClusterNode current = (FineClusterNode) REPLICATED_PERSISTENCE.getCurrent();

        if (DB_PERSISTENCE.getNode(current.getID()) == null) {
            // A clone is stored so the database copy shares no Conf holders with the live node. An
            // existing row with the same id is left untouched.
            DB_PERSISTENCE.addNode(current.clone());
        }
    }

    @Override
    public void updateCurrentNode(final ClusterNodeState currentNodeState) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateCurrentNode(currentNodeState);
            // The current node is republished to the status service while the write lock is still
            // held, so readers see the state change and the republish together.
            NodeBeatHelper.keepNodeToStatusService(REPLICATED_PERSISTENCE.getCurrent());
        } finally {
            WRITE.unlock();
        }

    }

    @Override
    public void updateConnectivity(final ClusterView clusterView) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateConnectivity(clusterView);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public ClusterNode getNode(String id) {
        READ.lock();
        try {
            return REPLICATED_PERSISTENCE.processNodeState(REPLICATED_PERSISTENCE.getNode(id));
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ClusterNode getCurrent() {
        READ.lock();
        try {
            return REPLICATED_PERSISTENCE.processNodeState(REPLICATED_PERSISTENCE.getCurrent());
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ClusterNode[] getAll() {
        READ.lock();
        try {
            List<ClusterNode> clusterNodeList = new ArrayList<ClusterNode>();
            // Replicated nodes are added first, then database nodes. A node present in both stores
            // goes into the list twice before processNodeListState runs.
            Collections.addAll(clusterNodeList, REPLICATED_PERSISTENCE.getAll());
            Collections.addAll(clusterNodeList, DB_PERSISTENCE.getAll());
            return REPLICATED_PERSISTENCE.processNodeListState(clusterNodeList).toArray(new ClusterNode[0]);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        READ.lock();
        try {
            // Unlike getAll, this reads only the replicated store. Arrays.asList gives a
            // fixed-size view of the returned array.
            List<ClusterNode> clusterNodeList = Arrays.asList(REPLICATED_PERSISTENCE.getNodes(filter));
            return REPLICATED_PERSISTENCE.processNodeListState(clusterNodeList).toArray(new ClusterNode[0]);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public void updateNodeName(String id, String name) {
        WRITE.lock();
        try {
            // The replicated store is written before the database. If the first call throws, the
            // database is not updated, and the finally block still releases the lock.
            REPLICATED_PERSISTENCE.updateNodeName(id, name);
            DB_PERSISTENCE.updateNodeName(id, name);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateNodeIp(String id, String ip) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateNodeIp(id, ip);
            DB_PERSISTENCE.updateNodeIp(id, ip);
            // The current node is refreshed and a beat is sent no matter which id was changed.
            ClusterNode current = REPLICATED_PERSISTENCE.getCurrent();
            NodeBeatHelper.keepNodeToStatusService(current);
            NodeBeatHelper.userBeat(current);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateNodeHttpPort(String id, Integer port) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateNodeHttpPort(id, port);
            DB_PERSISTENCE.updateNodeHttpPort(id, port);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateNodeTrait(String id, NodeTrait trait) {
        WRITE.lock();
        try {
            // Traits are kept only in the replicated store; nothing is written to the database.
            REPLICATED_PERSISTENCE.updateNodeTrait(id, trait);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void suspect(String id) {
        // suspect and unSuspect take neither lock.
        REPLICATED_PERSISTENCE.suspect(id);
    }

    @Override
    public void unSuspect(String id) {
        REPLICATED_PERSISTENCE.unSuspect(id);
    }
}
