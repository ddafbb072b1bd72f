/*
 * Exposes the plugin system as static methods that forward to one registered PluginBridge, or to a
 * shared EmptyPluginBridge while none is registered. registerBridge accepts only the first
 * non-null bridge, so once set, the bridge never changes and every later call reaches it.
 * startEngine also loads each module's agent class before it starts a registered bridge.
 * pretreatment and compile do not use the fallback: they throw PluginEngineNotFoundException when
 * no bridge exists.
 */
package com.fr.plugin.manage;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.pack.PluginPretreatmentConfig;
import com.fr.plugin.pack.compile.PluginCompileConfig;
import com.fr.plugin.validate.PluginValidatorManager;

import java.util.List;

public abstract class PluginManager {

    /**
     * Volatile so that the unsynchronized forwarding methods see a bridge registered by another
     * thread. Each method reads the field twice, once to check and once to call, but the field
     * only ever changes from null to non-null, so the second read cannot be null.
     */
    private static volatile PluginBridge bridge = null;

    private static PluginBridge emptyBridge = new EmptyPluginBridge();

    /**
     * A null argument or any registration after the first is ignored without an error. Sharing the
     * class lock with startEngine means a start cannot run in the middle of a registration.
     */
    public static synchronized void registerBridge(PluginBridge pluginBridge) {
        if (bridge == null && pluginBridge != null) {
            bridge = pluginBridge;
        }
    }

    /**
     * With no bridge this does nothing and loads no agents. With a bridge, the agents are loaded
     * first so that their static setup runs before the engine starts.
     */
    public static synchronized void startEngine() {
        if (bridge == null) {
            emptyBridge.startEngine();
        } else {
            startModuleAgents();
            bridge.startEngine();
        }
    }

    /**
     * Not synchronized, unlike startEngine, so it can run while a start is in progress.
     */
    public static void stopEngine() {
        if (bridge == null) {
            emptyBridge.stopEngine();
        } else {
            bridge.stopEngine();
        }
    }

    // Loads each module's agent class so its static initialisation runs; missing agents are skipped.
    private static void startModuleAgents() {
        for (PluginModule module : PluginModule.values()) {
            try {
                // The one-argument Class.forName initializes the class. Catching Throwable also
                // absorbs errors such as NoClassDefFoundError or ExceptionInInitializerError, so
                // one faulty agent does not stop the other modules or the engine start.
                Class.forName(module.getAgentImplementationClassName());
            } catch (Throwable ignore) {
            }
        }
    }

    public static List<PluginContext> getContexts() {
        if (bridge == null) {
            return emptyBridge.getContexts();
        } else {
            return bridge.getContexts();
        }
    }

    /**
     * Without a bridge this returns the shared immutable empty list, not a new list.
     */
    public static List<PluginContext> getContexts(PluginFilter filter) {
        if (bridge == null) {
            return emptyBridge.getContexts(filter);
        } else {
            return bridge.getContexts(filter);
        }
    }

    /**
     * Returns null when no bridge is registered, as do the other two getContext overloads.
     */
    public static PluginContext getContext(String pluginID) {
        if (bridge == null) {
            return emptyBridge.getContext(pluginID);
        } else {
            return bridge.getContext(pluginID);
        }
    }

    public static PluginContext getContext(PluginMarker marker) {
        if (bridge == null) {
            return emptyBridge.getContext(marker);
        } else {
            return bridge.getContext(marker);
        }
    }

    public static PluginContext getContext(ClassLoader loader) {
        if (bridge == null) {
            return emptyBridge.getContext(loader);
        } else {
            return bridge.getContext(loader);
        }
    }

    public static void reload() {
        if (bridge == null) {
            emptyBridge.reload();
        } else {
            bridge.reload();
        }
    }

    public static PluginResourcePool getResourcePool() {
        if (bridge == null) {
            return emptyBridge.getResourcePool();
        } else {
            return bridge.getResourcePool();
        }
    }

    public static PluginController getController() {
        if (bridge == null) {
            return emptyBridge.getController();
        } else {
            return bridge.getController();
        }
    }

    public static PluginTaskResultFactory getTaskResultFactory() {
        if (bridge == null) {
            return emptyBridge.getTaskResultFactory();
        } else {
            return bridge.getTaskResultFactory();
        }
    }

    /**
     * Throws instead of falling back, unlike most methods here.
     */
    public static void pretreatment(PluginPretreatmentConfig config) throws Exception {
        if (bridge == null) {
            throw new PluginEngineNotFoundException();
        } else {
            bridge.pretreatment(config);
        }
    }

    public static void compile(PluginCompileConfig config) throws Exception {
        if (bridge == null) {
            throw new PluginEngineNotFoundException();
        } else {
            bridge.compile(config);
        }
    }

    public static boolean isLoadByPlugin(Class<?> clazz) {
        if (bridge == null) {
            return emptyBridge.isLoadByPlugin(clazz);
        } else {
            return bridge.isLoadByPlugin(clazz);
        }
    }

    /**
     * True once a bridge is registered, even if startEngine has not run yet.
     */
    public static boolean hasStarted() {
        return bridge != null;
    }

    /**
     * Without a bridge, the empty bridge throws RuntimeException, so this call fails.
     */
    public static void packingTimeProcessing(String parralllelCount, String enablePluginCompression, String needReleaseVerification) throws Exception {
        if (bridge == null) {
            emptyBridge.packingTimeProcessing(parralllelCount, enablePluginCompression, needReleaseVerification);
        } else {
            bridge.packingTimeProcessing(parralllelCount, enablePluginCompression, needReleaseVerification);
        }
    }

    public static ClusterTicket getClusterTicket() {
        if (bridge == null) {
            return emptyBridge.getClusterTicket();
        } else {
            return bridge.getClusterTicket();
        }
    }

    public static void addInjectionFilter(PluginInjectionFilter filter) {
        if (bridge == null) {
            emptyBridge.addInjectionFilter(filter);
        } else {
            bridge.addInjectionFilter(filter);
        }
    }

    public static String detectLeakingPlugin(ClassLoader classLoader) {
        if (bridge == null) {
            return emptyBridge.detectLeakingPlugin(classLoader);
        } else {
            return bridge.detectLeakingPlugin(classLoader);
        }
    }

    /**
     * Never null when no bridge is registered, because the empty bridge returns a manager with no
     * validators.
     */
    public static PluginValidatorManager getValidatorManager(){
        if (bridge == null) {
            return emptyBridge.getValidatorManager();
        } else {
            return bridge.getValidatorManager();
        }
    }
}
