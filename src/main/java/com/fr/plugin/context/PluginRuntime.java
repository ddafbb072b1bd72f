package com.fr.plugin.context;

import java.util.Set;

/**
 * What a running plugin has added to the extension points, by tag.
 */
public interface PluginRuntime {

    /**
     * The objects the plugin added under the tag; null or empty when none.
     */
    <T> Set<T> get(String tagName);

    /**
     * Whether the plugin added something under the tag.
     */
    boolean contain(String tagName);
}
