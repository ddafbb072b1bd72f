package com.fr.plugin.context;

/**
 * A plugin marker that also carries the plugin's display name, for reports to the user. The name
 * takes no part in equality.
 */
public class PluginMarkerAdapter extends PluginMarker {

    private final String pluginName;

    private PluginMarkerAdapter(String pluginID, String version, String pluginName) {
        super(pluginID, version);
        this.pluginName = pluginName;
    }

    public static PluginMarkerAdapter create(String pluginID, String version, String pluginName) {
        return new PluginMarkerAdapter(pluginID, version, pluginName);
    }

    /**
     * The marker's ID and version with a name, which may be null.
     */
    public static PluginMarkerAdapter create(PluginMarker marker, String pluginName) {
        return new PluginMarkerAdapter(marker.pluginID, marker.version, pluginName);
    }

    public String getPluginName() {
        return pluginName;
    }
}
