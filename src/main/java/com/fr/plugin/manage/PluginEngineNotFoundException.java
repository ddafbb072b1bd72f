package com.fr.plugin.manage;

/**
 * Thrown when an operation needs the plugin engine and no engine is registered.
 */
public class PluginEngineNotFoundException extends Exception {

    public PluginEngineNotFoundException() {
        super("No plugin engine registered.");
    }
}
