package com.fr.cluster.base;

/**
 * The cluster settings.
 */
public interface ClusterConfig {

    /**
     * Whether the program is set to run in a cluster.
     */
    boolean isCluster();

    String getMCastAddress();

    String getClusterName();

    void setClusterName(String clusterName);

    String getClusterID();

    ClusterConnectionProtocol getProtocol();

    void setProtocol(ClusterConnectionProtocol protocol);

    ClusterNCSelectionStrategy getNCSelectionStrategy();

    void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy);

    boolean isEncrypt();

    void setEncrypt(boolean encrypt);

    ClusterIPStackType getIPVersion();

    void setIPVersion(String ipVersion);
}
