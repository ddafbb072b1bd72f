package com.fr.plugin.context;

import com.fr.stable.AssistUtils;

/**
 * Identifies a plugin by its ID and version. Two markers are equal when both match, so markers
 * built separately for the same plugin find each other in sets and maps.
 */
public class PluginMarker {

    final String pluginID;

    final String version;

    PluginMarker(String pluginID, String version) {
        this.pluginID = pluginID;
        this.version = version;
    }

    /**
     * @param pluginID the plugin ID
     * @param version  the plugin version, may be null when unknown
     */
    public static PluginMarker create(String pluginID, String version) {
        return new PluginMarker(pluginID, version);
    }

    public String getPluginID() {
        return pluginID;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PluginMarker
                && AssistUtils.equals(pluginID, ((PluginMarker) obj).pluginID)
                && AssistUtils.equals(version, ((PluginMarker) obj).version);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(pluginID, version);
    }
}
