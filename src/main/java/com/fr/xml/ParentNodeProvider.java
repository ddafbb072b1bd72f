package com.fr.xml;

/**
 * A node that takes child elements kept raw.
 */
public interface ParentNodeProvider {

    void addChild(PluginXmlHolder xmlHolder);
}
