/*
 * Cluster settings entity held by the configuration framework. Most settings are strings in the
 * params map, read with a blank-to-default fallback and written inside Configurations.update
 * transactions. initialize() seeds the multicast addresses, cluster ID and name, and defaults for
 * encryption and IP stack. A static listener revalidates this class whenever a SYNC_CONFIG event
 * arrives. JChannel start ports and the auth value live in their own holders, outside params.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterIPStackType;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.ListenerAdaptor;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.ValidateProxy;
import com.fr.transaction.WorkerAdaptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 集群配置实体类.
 */
public class FineClusterConfig extends DefaultConfiguration implements ClusterConfig {

    private static FineClusterConfig INSTANCE;

    private static final String G_M_CAST_ADDRESS = "GlobalMCastAddress";
    private static final String L_M_CAST_ADDRESS = "LocalMCastAddress";
    private static final String CLUSTER_NAME = "clusterName";
    private static final String CLUSTER_ID = "clusterID";
    private static final String DEFAULT_CLUSTER_NAME = "__fine__cluster__";
    private static final String DEFAULT_G_M_CAST_ADDRESS = "226.1.1.2";
    private static final String CLUSTER = "cluster";
    private static final String PROTOCOL = "protocol";
    private static final String TCP = "tcp";
    private static final String NC_STRATEGY = "nc_strategy";
    private static final String IS_ENCRYPT = "encrypt";
    private static final String IP_STACK_TYPE = "ipStackType";
    private static final String IPV4 = "ipv4";

    // 监听ClusterCommand.SYNC_CONFIG事件,收到后重新校验本配置类.
    static {
        // Registered once, when the class is loaded, so any later SYNC_CONFIG event triggers
        // revalidation of this configuration class.
        EventDispatcher.listen(ClusterCommand.SYNC_CONFIG, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                Set<Class> configClassSet = new HashSet<Class>();
                configClassSet.add(FineClusterConfig.class);
                ValidateProxy.getInstance().getValidateManager().validateConfig(
                        configClassSet, new LinkedList());
            }
        });
    }

    @Identifier("startPorts")
    private MapConf<Map<String, Integer>> startPorts = Holders.map(new HashMap<String, Integer>(), String.class, Integer.class);
    @Identifier("params")
    private MapConf<Map<String, String>> params = Holders.map(new HashMap<String, String>(), String.class, String.class);
    @Identifier("authValue")
    private Conf<String> authValue = Holders.simple(StringUtils.EMPTY);

    /**
     * Order matters: the global address takes its single draw from the shared seeded generator
     * before the local address takes four, so every node must call these in the same sequence to
     * get equal addresses.
     */
    @Override
    public void initialize() {
        initMCastAddr(G_M_CAST_ADDRESS, ClusterEngineUtils.uniqueGlobalMultiCastAddress());
        initMCastAddr(L_M_CAST_ADDRESS, ClusterEngineUtils.uniqueLocalMultiCastAddress());
        setClusterIdentifier(ClusterEngineUtils.getClusterIdentifier());
        initEncryptMode(false);
        initIPVersion(IPV4);
    }

    /**
     * The address computed on this node always overwrites the stored one; a differing non-empty
     * stored value is only logged as a warning.
     */
    private void initMCastAddr(final String type, final String address) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            public void run() {
                String out = getParam(type);
                if (StringUtils.isNotEmpty(out) && !out.equals(address)) {
                    FineLoggerFactory.getLogger().warn("[Cluster] {} is not matched: [{}] from database, but [{}] from this node!",
                            type, out, address);
                }
                setParam(type, address);
            }
        });
    }



    /**
     * A blank identifier stores nothing. Otherwise the name is derived from the ID, e.g. "12345"
     * gives "__fine__cluster__12345".
     */
    private void setClusterIdentifier(String identifier) {
        if (StringUtils.isBlank(identifier)) {
            return;
        }
        setParam(CLUSTER_ID, identifier);
        setParam(CLUSTER_NAME, DEFAULT_CLUSTER_NAME + identifier);
    }


    /**
     * 获取FineClusterConfig单例对象
     *
     * @return 集群配置实体类
     */
    public static FineClusterConfig getInstance() {
        // Caches the first instance obtained from ConfigContext; later calls return that same
        // object.
        if (INSTANCE == null) {
            INSTANCE = (FineClusterConfig) ConfigContext.getConfigInstance(FineClusterConfig.class);
        }
        return INSTANCE;
    }

    /**
     * @return      查询集群.
     */
	@Deprecated
    public boolean isCluster() {
        // True only when the stored value is exactly "true"; missing or any other value reads as
        // false.
        return AssistUtils.equals(getParam(CLUSTER), Boolean.TRUE.toString());
    }


    /**
     * @param cluster      是否集群.
     */
    public void setCluster(boolean cluster) {
        setParam(CLUSTER, String.valueOf(cluster));
    }

    @Override
    public String getMCastAddress() {
        // Both branches fall back to the same default when the chosen key is blank.
        if(getNCSelectionStrategy() == ClusterNCSelectionStrategy.GLOBAL) {
            return getParam(G_M_CAST_ADDRESS, DEFAULT_G_M_CAST_ADDRESS);
        }
        return getParam(L_M_CAST_ADDRESS, DEFAULT_G_M_CAST_ADDRESS);
    }

    @Override
    public String getClusterName() {
        return getParam(CLUSTER_NAME, DEFAULT_CLUSTER_NAME);
    }

    @Override
    public void setClusterName(String clusterName) {
        if (StringUtils.isBlank(clusterName)) {
            return;
        }
        setParam(CLUSTER_NAME, clusterName);
    }

    @Override
    public String getClusterID() {
        // When nothing is stored, the ID is recomputed from the database identifier rather than
        // read from params.
        return getParam(CLUSTER_ID, ClusterEngineUtils.getClusterIdentifier());
    }


    @Override
    public ClusterConnectionProtocol getProtocol() {
        // An unset protocol is parsed from "tcp".
        return ClusterConnectionProtocol.parse(getParam(PROTOCOL, TCP));
    }

    @Override
    public void setProtocol(ClusterConnectionProtocol protocol) {
        // Null is stored as TCP so the param is never left unset by this setter.
        if (protocol == null) {
            protocol = ClusterConnectionProtocol.TCP;
        }
        setParam(PROTOCOL, protocol.toString());
    }

    @Override
    public ClusterNCSelectionStrategy getNCSelectionStrategy() {
        ClusterNCSelectionStrategy strategy = ClusterNCSelectionStrategy.parse(
                getParam(NC_STRATEGY));
        // With no usable stored strategy, it is inferred from the protocol: TCP and TCP_NIO map to
        // GLOBAL, and every other protocol maps to SITE_LOCAL.
        if (strategy == null) {
            ClusterConnectionProtocol protocol = getProtocol();
            switch (protocol) {
                case TCP_NIO:
                case TCP:
                    strategy = ClusterNCSelectionStrategy.GLOBAL;
                    break;
                default:
                    strategy = ClusterNCSelectionStrategy.SITE_LOCAL;
            }
        }
        return strategy;
    }

    @Override
    public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {
        // Null is ignored, keeping whatever strategy is already stored.
        if (strategy != null) {
            setParam(NC_STRATEGY, strategy.toString());
        }
    }

    private String getParam(String key) {
        return getParam(key, StringUtils.EMPTY);
    }

    /**
     * A stored blank value is treated the same as a missing key and yields the default.
     */
    private String getParam(String key, String defaultValue) {
        String value = this.params.get(key);
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    /**
     * Every params write goes through a configuration transaction so that it is persisted.
     */
    private void setParam(final String name, final String value) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                params.put(name, value);
            }
        });
    }


    public int getJChannelStartPort(ProtocolStackType type) {
        // Looked up by the type's lower-cased name; an absent entry falls back to the type's own
        // default start port.
        Integer port = this.startPorts.get().get(type.toString().toLowerCase());
        if (port == null) {
            return type.getDefaultStartPort();
        } else {
            return port;
        }

    }

    public void setStartPorts(Map<String, Integer> ports) {
        this.startPorts.set(ports);
    }

    public String getAuthValue() {
        return this.authValue.get();
    }

    public void setAuthValue(String authValue) {
        this.authValue.set(authValue);
    }

    @Override
    public boolean isEncrypt() {
        // Reads as false unless the stored value is exactly "true".
        return AssistUtils.equals(getParam(IS_ENCRYPT), Boolean.TRUE.toString());
    }

    @Override
    public void setEncrypt(final boolean isEncrypt) {
        // Wraps setParam, which opens its own update, so the write happens inside a nested
        // transaction.
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                setParam(IS_ENCRYPT, String.valueOf(isEncrypt));
            }
        });
    }

    @Override
    public ClusterIPStackType getIPVersion() {
        // Parses the raw stored value, which is empty before initialize() has run.
        return ClusterIPStackType.parse(getParam(IP_STACK_TYPE));
    }

    @Override
    public void setIPVersion(final String ipVersion) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                setParam(IP_STACK_TYPE, ipVersion);
            }
        });
    }

    private void initEncryptMode(final boolean isEncrypt) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
                public void run() {
                    // Unlike the multicast addresses, an existing value is kept, so a stored
                    // setting survives restarts and only an empty one receives the default.
                    if (StringUtils.isEmpty(getParam(IS_ENCRYPT))) {
                        setParam(IS_ENCRYPT, String.valueOf(isEncrypt));
                    }
                }
            });
    }

    private void initIPVersion(final String ipVersion) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                // Writes the default only when nothing is stored yet, leaving any earlier choice
                // unchanged.
                if (StringUtils.isEmpty(getParam(IP_STACK_TYPE))) {
                    setParam(IP_STACK_TYPE, ipVersion);
                }
            }
        });
    }
}
