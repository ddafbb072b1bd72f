package com.fr.plugin.pack.compile;

/**
 * Settings of the compilation of plugin packages, done by the plugin engine.
 */
public class PluginCompileConfig {
}
