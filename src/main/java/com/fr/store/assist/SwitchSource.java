package com.fr.store.assist;

/**
 * Who asked for a state service switch: the settings, or a plugin.
 */
public enum SwitchSource {
    DEFAULT,
    PLUGIN
}
