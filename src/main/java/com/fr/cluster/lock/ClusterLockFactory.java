package com.fr.cluster.lock;

/**
 * Hands out cluster locks by name: the same name gives the same lock.
 */
public interface ClusterLockFactory {

    /**
     * The lock named after the class.
     */
    ClusterLock get(Class<?> type);

    /**
     * The lock named after the class of the owner.
     */
    ClusterLock get(Object owner);

    /**
     * The lock of the name within the group.
     */
    ClusterLock get(String group, String name);
}
