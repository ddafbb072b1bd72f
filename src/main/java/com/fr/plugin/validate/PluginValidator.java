package com.fr.plugin.validate;

import com.fr.module.BaseStableKey;

/**
 * A check that the plugin engine runs on a plugin before it installs or starts it. Activators add
 * validators under {@link #KEY}; they run in the order of their priority.
 */
public interface PluginValidator {

    BaseStableKey<PluginValidator> KEY = new BaseStableKey<PluginValidator>() {
    };

    int getPriority();

    PluginValidatorName getName();
}
