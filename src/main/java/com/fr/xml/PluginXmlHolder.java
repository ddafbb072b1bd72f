package com.fr.xml;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element kept raw: its tag, attributes, text and child elements, written back as read.
 */
public class PluginXmlHolder implements ParentNodeProvider, Cloneable, Serializable {

    private String name;
    private Map<String, String> attrs;
    private String elementVal;
    private List<PluginXmlHolder> children = new ArrayList<PluginXmlHolder>();

    public PluginXmlHolder(String name, Map<String, String> attrs) {
        this.name = name;
        this.attrs = attrs == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(attrs);
    }

    @Override
    public void addChild(PluginXmlHolder xmlHolder) {
        children.add(xmlHolder);
    }

    /**
     * Sets the text of the element; a later text run of the same element replaces it.
     */
    public void setElementVal(String elementVal) {
        this.elementVal = elementVal;
    }

    /**
     * Writes the element with its attributes, its text and then its children.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(name);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            writer.attr(entry.getKey(), entry.getValue());
        }
        if (elementVal != null) {
            writer.textNode(elementVal);
        }
        for (PluginXmlHolder child : children) {
            child.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public PluginXmlHolder clone() {
        try {
            PluginXmlHolder cloned = (PluginXmlHolder) super.clone();
            cloned.attrs = new LinkedHashMap<String, String>(attrs);
            cloned.children = new ArrayList<PluginXmlHolder>();
            for (PluginXmlHolder child : children) {
                cloned.children.add(child.clone());
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PluginXmlHolder
                && AssistUtils.equals(name, ((PluginXmlHolder) obj).name)
                && AssistUtils.equals(attrs, ((PluginXmlHolder) obj).attrs)
                && AssistUtils.equals(elementVal, ((PluginXmlHolder) obj).elementVal)
                && AssistUtils.equals(children, ((PluginXmlHolder) obj).children);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(name, attrs, elementVal, children);
    }
}
