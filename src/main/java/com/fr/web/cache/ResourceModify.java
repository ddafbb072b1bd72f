package com.fr.web.cache;

/**
 * Marks the web resources as changed, e.g. when a plugin adds or removes texts, so that what was
 * cached from them is built again.
 */
public class ResourceModify {

    private static final ResourceModify INSTANCE = new ResourceModify();

    /**
     * When the resources last changed, in milliseconds.
     */
    private volatile long modified = System.currentTimeMillis();

    public static ResourceModify getInstance() {
        return INSTANCE;
    }

    private ResourceModify() {
    }

    public void update() {
        modified = System.currentTimeMillis();
    }
}
