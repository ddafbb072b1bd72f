package com.fr.plugin.manage.control;

/**
 * The result of a plugin task.
 */
public interface PluginTaskResult {
}
