package com.fr.plugin;

/**
 * The plugin store settings of a node, as other nodes of a cluster reach them.
 */
public interface PluginStoreConstantsProvider {

    /**
     * Takes up the settings as the settings file now holds them.
     */
    void saveProps();
}
