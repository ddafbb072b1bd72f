package com.fr.plugin.xml;

/**
 * An element of a plugin's XML descriptor.
 */
public interface PluginXmlElement {

    /**
     * The tag name of the element.
     */
    String getName();
}
