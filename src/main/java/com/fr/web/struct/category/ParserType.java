package com.fr.web.struct.category;

/**
 * How a web resource is read before it is sent: the "parser" parameter of its address.
 */
public enum ParserType {
    /**
     * Sent as it is.
     */
    PLAIN("plain"),
    /**
     * Rendered as a template first.
     */
    DYNAMIC("dynamic");

    private final String text;

    ParserType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
