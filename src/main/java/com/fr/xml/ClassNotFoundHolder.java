/*
 * Keeps an XML element whose target class may not load, so that the element can still be written
 * back. readAttrs tries to build and read an instance of the class named by oriClass. If that
 * works, the instance t handles all later reading and writing. If not, the attributes and each
 * child element are kept as PluginXmlHolder trees and written out again unchanged, and any plugins
 * needing install or enable are reported to TemplateIOErrorContextHolder. Without a target,
 * readXML must see the element's attributes before writeXML runs, because attrs is set only in
 * readAttrs.
 */
package com.fr.xml;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.context.PluginMarkerAdapter;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.TemplateIOErrorContextHolder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassNotFoundHolder<T extends XMLable> implements ParentNodeProvider, Cloneable, XMLable {

    private static final long serialVersionUID = 346184686702327811L;
    private static final String CLASS_TAG = "class";
    private static final String ORI_CLASS_TAG = "oriClass";

    private List<PluginXmlHolder> xmlTags = new ArrayList<PluginXmlHolder>();
    private Map<String, String> attrs;
    private transient T t;
    /**
     * Attribute names dropped from attrs after reading. "class" is always included, and the
     * String[] constructor adds further names.
     */
    private Set<String> excludeAttrNames = new HashSet<String>() {
        {
            add(CLASS_TAG);
        }
    };

    public ClassNotFoundHolder() {

    }

    public ClassNotFoundHolder(String[] names) {
        excludeAttrNames.addAll(Arrays.asList(names));
    }

    @Override
    public void addChild(PluginXmlHolder xmlHolder) {
        this.xmlTags.add(xmlHolder);
    }


    public List<PluginXmlHolder> getXmlTags() {
        return xmlTags;
    }

    public String getOriClzName() {
        return attrs.get(ORI_CLASS_TAG);
    }

    /**
     * Returns the instance built from oriClass if one was created, otherwise the caller's
     * fallback.
     */
    public T getTarget(T t) {
        return this.t == null ? t : this.t;
    }


    /**
     * Attaches each element's holder to its parent before reading its children, so nested elements
     * land under the right holder in document order. Each child node recurses with the new holder
     * as parent, and text content becomes that holder's element value.
     */
    private void readXmlRecursion(XMLableReader reader, final ParentNodeProvider parentNodeProvider) {

        String name = reader.getTagName();
        final PluginXmlHolder xmlHolder = new PluginXmlHolder(name, reader.getAttrs());
        parentNodeProvider.addChild(xmlHolder);

        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {

                if (reader.isChildNode()) {
                    readXmlRecursion(reader, xmlHolder);
                }
                if (reader.isCharacters()) {
                    String content = reader.getContent();
                    if (content != null) {
                        xmlHolder.setElementVal(content);
                    }
                }
            }
        });
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Once a target instance exists, every further read is delegated to it instead of being
        // stored raw.
        if (t != null) {
            t.readXML(reader);
        } else {

            if (reader.isChildNode()) {
                readXmlRecursion(reader, this);
            } else {
                readAttrs(reader);
            }

        }

    }

    protected void readAttrs(XMLableReader reader) {

        // oriClass takes precedence. When it is absent, the class attribute is not instantiated
        // and serves only to report a missing plugin.
        String clzName = reader.getAttrAsString(ORI_CLASS_TAG, null);

        if (clzName != null) {
            t = newInstanceTarget(reader, clzName);

        } else {

            clzName = reader.getAttrAsString(CLASS_TAG, null);

            recordPendingPlugins(reader, clzName);
        }

        // attrs stores oriClass under whichever name was found. For example, an element with only
        // class="a.B" ends up holding oriClass="a.B" and no class entry, because "class" is then
        // removed as excluded.
        attrs = reader.getAttrs();
        attrs.put(ORI_CLASS_TAG, clzName);
        for (String key : excludeAttrNames) {
            attrs.remove(key);
        }
    }


    /**
     * Returns null when the class is not XMLable, carries ErrorMarker, or loading, construction or
     * reading throws. The first and last cases record pending plugins, while ErrorMarker does not.
     * A created instance reads the element from the same reader.
     */
    public <T extends XMLable> T newInstanceTarget(XMLableReader reader, String clzName) {

        try {
            Class clazz = StableUtils.classForName(clzName);

            if (!XMLable.class.isAssignableFrom(clazz)) {
                recordPendingPlugins(reader, clzName);
                return null;
            }

            if (clazz.isAnnotationPresent(ErrorMarker.class)) {
                return null;
            }

            T t = (T) clazz.newInstance();

            if (t != null) {
                t.readXML(reader);
            } else {
                return null;
            }

            return t;
        } catch (Exception e) {
            recordPendingPlugins(reader, clzName);
        }
        return null;
    }

    /**
     * A pluginID attribute takes priority. An unknown plugin is reported for install with the
     * declared version, and an installed plugin that is not running is reported for enable with
     * its own version and name. Without a pluginID, the class name itself is reported for install.
     */
    private void recordPendingPlugins(XMLableReader reader, String clzName) {
        String pluginId = reader.getAttrAsString("pluginID", null);

        String pluginVersion = reader.getAttrAsString("plugin-version", null);

        if (StringUtils.isNotEmpty(pluginId)) {
            PluginContext pluginContext = PluginManager.getContext(pluginId);
            if (pluginContext == null) {
                TemplateIOErrorContextHolder.addNeedInstallPlugin(PluginMarker.create(pluginId, pluginVersion));
            } else if (!pluginContext.isRunning()) {
                TemplateIOErrorContextHolder.addNeedEnablePlugin(PluginMarkerAdapter.create(pluginId, pluginContext.getVersion(), pluginContext.getName()));
            }
        } else if (StringUtils.isNotEmpty(clzName)) {
            TemplateIOErrorContextHolder.addNeedInstallPlugin(PluginMarker.create(clzName, pluginVersion));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes the target when one exists, otherwise replays the stored attributes and then the
        // kept child elements.
        if (t != null) {
            t.writeXML(writer);
        } else {
            for (String key : attrs.keySet()) {
                writer.attr(key, attrs.get(key));
            }
            for (PluginXmlHolder xmlHolder : xmlTags) {
                xmlHolder.writeXML(writer);
            }
        }
    }

    @Override
    public ClassNotFoundHolder clone() throws CloneNotSupportedException {
        // Copies the tag list, attrs and target so that changes to the clone do not reach the
        // original. excludeAttrNames stays shared.
        ClassNotFoundHolder cloned = (ClassNotFoundHolder) super.clone();
        cloned.xmlTags = new ArrayList<PluginXmlHolder>();
        for (PluginXmlHolder tag : xmlTags) {
            cloned.xmlTags.add(tag.clone());
        }
        if (attrs != null) {
            cloned.attrs = new HashMap<String, String>(attrs);
        }
        if (t != null) {
            cloned.t = (T) t.clone();
        }
        return cloned;
    }


    @Override
    public boolean equals(Object obj) {
        // Compares tags, attributes and target only, so holders that differ only in
        // excludeAttrNames are equal.
        return obj instanceof ClassNotFoundHolder
                && AssistUtils.equals(this.xmlTags, ((ClassNotFoundHolder) obj).xmlTags)
                && AssistUtils.equals(this.attrs, ((ClassNotFoundHolder) obj).attrs)
                && AssistUtils.equals(this.t, ((ClassNotFoundHolder) obj).t);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(xmlTags, attrs, t);
    }
}
