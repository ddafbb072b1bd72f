package com.fr.stable.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element being written: its name and attributes, in the order they were set.
 */
public class Tag {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public Tag(String name) {
        this.name = name;
    }

    /**
     * Sets an attribute, replacing an earlier value of the same name.
     *
     * @return this tag
     */
    public Tag attr(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /**
     * The start tag with the attributes, e.g. {@code <a href="###">}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
        }
        return sb.append('>').toString();
    }
}
