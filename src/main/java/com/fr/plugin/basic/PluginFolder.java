package com.fr.plugin.basic;

/**
 * A folder holding an unpacked plugin, loaded by {@code PluginController.customLoad}.
 */
public class PluginFolder {
}
