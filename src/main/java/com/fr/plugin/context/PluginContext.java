package com.fr.plugin.context;

/**
 * An installed plugin as the plugin engine sees it: its identity, its state and the class loader
 * of its classes.
 */
public interface PluginContext {

    String getID();

    String getName();

    String getVersion();

    PluginMarker getMarker();

    /**
     * Whether the plugin is started.
     */
    boolean isRunning();

    /**
     * Whether the plugin failed to install or start.
     */
    boolean isError();

    /**
     * What the plugin has added to the extension points.
     */
    PluginRuntime getRuntime();

    /**
     * Loads a class from the plugin.
     *
     * @throws ClassNotFoundException if the plugin has no such class
     */
    Class<?> classForName(String className) throws ClassNotFoundException;
}
