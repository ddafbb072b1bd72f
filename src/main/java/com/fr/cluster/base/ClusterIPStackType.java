package com.fr.cluster.base;

/**
 * The IP version the cluster uses.
 */
public enum ClusterIPStackType {

    IPV4, IPV6;

    /**
     * The type of the name, in any case; IPV4 for an unknown or empty name.
     */
    public static ClusterIPStackType parse(String name) {
        for (ClusterIPStackType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return IPV4;
    }
}
