package com.fr.plugin.pack;

/**
 * Settings of the pretreatment of plugin packages, done by the plugin engine.
 */
public class PluginPretreatmentConfig {
}
