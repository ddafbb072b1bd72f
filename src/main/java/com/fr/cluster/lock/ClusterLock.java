package com.fr.cluster.lock;

/**
 * A lock shared by the nodes of the cluster (by the threads of this node when there is no
 * cluster).
 */
public interface ClusterLock {

    void lock();

    /**
     * Takes the lock if it is free, without waiting.
     */
    boolean tryLock();

    void unlock();
}
