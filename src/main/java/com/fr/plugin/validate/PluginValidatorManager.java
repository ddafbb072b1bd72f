package com.fr.plugin.validate;

import java.util.List;

/**
 * Holds the validators the plugin engine runs on plugins before it installs or starts them.
 */
public interface PluginValidatorManager {

    /**
     * The validators the engine brings itself.
     */
    PluginValidator[] initValidators();

    /**
     * Takes the validators to run from now on.
     */
    void register(List<PluginValidator> validators);

    /**
     * Drops the validators taken by register.
     */
    void unregister();
}
