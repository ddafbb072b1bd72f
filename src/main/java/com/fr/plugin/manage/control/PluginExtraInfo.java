package com.fr.plugin.manage.control;

/**
 * Extra information given with a plugin download.
 */
public interface PluginExtraInfo {
}
