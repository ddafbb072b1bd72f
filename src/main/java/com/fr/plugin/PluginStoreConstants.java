package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.FileInputStream;
import java.util.Properties;

public class PluginStoreConstants implements PluginStoreConstantsProvider {
    private static final ClusterProxy PROXY = new ClusterProxy();
    private static final String PATH = "scripts/plugin_store.properties";
    private static Properties PROP = null;
    /**
     * Set from a system property. When it is unset or empty, getInstallHome falls back to the web
     * root path.
     */
    public static String ENV_INSTALL_HOME = System.getProperty("fine.plugin.store.install.home");
    /**
     * Created after PROP and ENV_INSTALL_HOME are set, since static initializers run in textual
     * order: the load its constructor makes is kept and reads the install home property.
     */
    private static final PluginStoreConstants INSTANCE = new PluginStoreConstants();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                refreshProps();
            }
        });
    }

    public static ClusterTicket getClusterTicket() {
        return PROXY;
    }

    private PluginStoreConstants() {
        refreshProps();
    }

    /**
     * The file is loaded into new Properties that take PROP's place, so a key deleted from the
     * file is gone. A missing or unreadable file is silently ignored and earlier values stay.
     */
    public static void refreshProps() {
        if (PROP == null) {
            PROP = new Properties();
        }
        try (FileInputStream in = new FileInputStream(StableUtils.pathJoin(getInstallHome(), PATH))) {
            Properties props = new Properties();
            props.load(in);
            PROP = props;
        } catch (Exception ignore) {

        }
    }

    public static String getInstallHome() {
        return StringUtils.isEmpty(ENV_INSTALL_HOME) ? FRContext.getCommonOperator().getWebRootPath() : ENV_INSTALL_HOME;
    }

    /**
     * Returns def when the key is missing or its value is empty.
     */
    public static String getProps(String key, String def) {
        String value = getProps(key);
        if (StringUtils.isEmpty(value)) {
            value = def;
        }
        return value;
    }

    public static String getProps(String key) {
        // PROP may still be null here; the first read loads the file.
        if (PROP == null) {
            refreshProps();
        }
        return PROP.getProperty(key);
    }

    public static void updateProps() {
        // In cluster mode with a live proxy, every Member node is targeted in turn and told to
        // reload over RPC. Otherwise only this node reloads.
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
                @Override
                public boolean accept(ClusterNode value) {
                    return value.getState() == ClusterNodeState.Member;
                }
            })) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveProps();
            }

        } else {
            INSTANCE.saveProps();
        }
    }

    @Override
    public void saveProps() {
        refreshProps();
    }

    private static class ClusterProxy extends ClusterTicketAdaptor {
        /**
         * Set and cleared by cluster callbacks and read by updateProps, hence volatile. Null means
         * no cluster proxy is available.
         */
        private volatile PluginStoreConstantsProvider proxy = null;
        private final RPCTargetSwitcher switcher = new RPCTargetSwitcher();

        @Override
        public void approach(ClusterToolKit toolKit) {
            this.proxy = (PluginStoreConstantsProvider) toolKit.getRPCProxyFactory().newBuilder(INSTANCE)
                    .setCustomInvokeStrategy(switcher)
                    .build();
        }

        @Override
        public void onLeft() {
            this.proxy = null;
        }
    }
}
