package com.fr.plugin.manage;

import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.manage.control.PluginTaskResult;

/**
 * Builds the results of plugin tasks.
 */
public interface PluginTaskResultFactory {

    PluginTaskResult success();

    PluginTaskResult failed(PluginBaseErrorCode code);
}
