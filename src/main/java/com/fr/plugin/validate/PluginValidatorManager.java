package com.fr.plugin.validate;

/**
 * Holds the validators the plugin engine runs on plugins before it installs or starts them.
 */
public interface PluginValidatorManager {
}
