package com.fr.cache.type;

/**
 * How long an attachment lives. The value names the scope in attachment file names and folders.
 */
public enum AttachmentScope {

    /**
     * A temporary attachment, removed when it is cleaned up.
     */
    DEFAULT("default"),

    /**
     * An attachment kept until the server restarts.
     */
    RESTART("restart"),

    /**
     * An attachment kept as long as the object holding it needs it.
     */
    HOLDER("holder");

    private final String value;

    AttachmentScope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
