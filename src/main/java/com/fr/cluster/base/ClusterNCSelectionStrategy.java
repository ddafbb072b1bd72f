package com.fr.cluster.base;

/**
 * Which network interface the channels bind to when the node has no stored address; the name is
 * the bind address keyword of the transport.
 */
public enum ClusterNCSelectionStrategy {

    GLOBAL, SITE_LOCAL, LINK_LOCAL, NON_LOOPBACK,

    /**
     * The loopback interface: every node on this machine.
     */
    LOOPBACK;

    /**
     * The strategy of the name, in any case; null for an unknown or empty name.
     */
    public static ClusterNCSelectionStrategy parse(String name) {
        for (ClusterNCSelectionStrategy strategy : values()) {
            if (strategy.name().equalsIgnoreCase(name)) {
                return strategy;
            }
        }
        return null;
    }
}
