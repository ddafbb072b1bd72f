package com.fr.cluster.base;

/**
 * The transport the cluster's channels use.
 */
public enum ClusterConnectionProtocol {

    UDP, TCP, TCP_NIO;

    /**
     * The protocol of the name, in any case; TCP for an unknown name.
     */
    public static ClusterConnectionProtocol parse(String name) {
        for (ClusterConnectionProtocol protocol : values()) {
            if (protocol.name().equalsIgnoreCase(name)) {
                return protocol;
            }
        }
        return TCP;
    }
}
