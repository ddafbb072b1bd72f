/*
 * Defines the operations that a plugin engine exposes to PluginManager: starting and stopping the
 * engine, looking up plugin contexts by ID, class loader or marker, resource access, the task
 * controller and result factory, packing and compile steps, cluster and injection hooks, and
 * validator management. PluginManager accepts one implementation through registerBridge and
 * forwards its static calls to it, using EmptyPluginBridge until one is registered.
 */
package com.fr.plugin.manage;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.pack.PluginPretreatmentConfig;
import com.fr.plugin.pack.compile.PluginCompileConfig;
import com.fr.plugin.validate.PluginValidatorManager;

import java.util.List;

public interface PluginBridge {

    void startEngine();

    void stopEngine();

    List<PluginContext> getContexts();

    List<PluginContext> getContexts(PluginFilter filter);

    PluginContext getContext(String pluginID);

    PluginContext getContext(ClassLoader loader);

    PluginContext getContext(PluginMarker marker);

    PluginResourcePool getResourcePool();

    PluginController getController();

    PluginTaskResultFactory getTaskResultFactory();

    boolean isLoadByPlugin(Class<?> clazz);

    /**
     * PluginManager never sends this or compile to the empty bridge; with no registered bridge it
     * throws PluginEngineNotFoundException itself.
     */
    void pretreatment(PluginPretreatmentConfig config) throws Exception;

    void compile(PluginCompileConfig config) throws Exception;

    void reload();

    /**
     * All three settings arrive as strings, so any parsing is left to the implementation.
     */
    void packingTimeProcessing(String parralllelCount, String enablePluginCompression, String needReleaseVerification) throws Exception;

    ClusterTicket getClusterTicket();

    void addInjectionFilter(PluginInjectionFilter filter);

    String detectLeakingPlugin(ClassLoader classLoader);

    PluginValidatorManager getValidatorManager();
}
