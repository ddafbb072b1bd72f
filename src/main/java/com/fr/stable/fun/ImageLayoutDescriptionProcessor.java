package com.fr.stable.fun;

/**
 * A plugin, registered under {@link #MARK_STRING}, that gives the CSS of a background image layout.
 */
public interface ImageLayoutDescriptionProcessor {

    String MARK_STRING = "ImageLayoutDescriptionProcessor";

    /**
     * The CSS keywords of a layout, or an empty text to keep the built-in ones.
     */
    String getCustomLayoutDescription(int layout);
}
