package com.fr.plugin.injectable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One object that a plugin adds to an extension point: the tag it is declared under, the object,
 * and the attributes of its declaration.
 */
public class PluginSingleInjection {

    private final String name;
    private final Object object;
    private final Map<String, String> attributes;

    /**
     * @param attributes the attributes of the declaration; null for none
     */
    public PluginSingleInjection(String name, Object object, Map<String, String> attributes) {
        this.name = name;
        this.object = object;
        this.attributes = attributes == null ? Collections.<String, String>emptyMap() : new HashMap<String, String>(attributes);
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    /**
     * The value of an attribute of the declaration, or null.
     */
    public String getAttribute(String key) {
        return attributes.get(key);
    }
}
