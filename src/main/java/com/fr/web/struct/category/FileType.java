package com.fr.web.struct.category;

/**
 * Where a web resource is looked up: the "type" parameter of its address.
 */
public enum FileType {
    /**
     * A file of the web application or its resources.
     */
    PLAIN("plain"),
    /**
     * A resource on the class path.
     */
    CLASS("class");

    private final String text;

    FileType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
