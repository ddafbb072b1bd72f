package com.fr.cluster.engine.core.jchannel;

/**
 * The channels of a node, each on its own protocol stack: the member channel that keeps the view
 * of the nodes, the core channel that carries messages, RPC and locks, and the channel of the
 * database cache, and the channel of the cluster file sync.
 */
public enum ProtocolStackType {

    MEMBER("__fine_member__", "member.xml", 7800),
    CORE("__fine_core__", "core.xml", 7850),
    DB_CACHE("__fine_db_cache__", "db_cache.xml", 7900),
    FSYNC("__fine_fsync__", "fsync.xml", 7950);

    private final String name;

    private final String configPath;

    private final int defaultStartPort;

    ProtocolStackType(String name, String configPath, int defaultStartPort) {
        this.name = name;
        this.configPath = configPath;
        this.defaultStartPort = defaultStartPort;
    }

    /**
     * The cluster name the channel connects to.
     */
    public String getName() {
        return name;
    }

    /**
     * The stack's template, under the folder of the transport.
     */
    public String getConfigPath() {
        return configPath;
    }

    /**
     * The first port the channel tries when the settings name none.
     */
    public int getDefaultStartPort() {
        return defaultStartPort;
    }
}
