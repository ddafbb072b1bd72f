package com.fr.base;

import java.awt.Image;

/**
 * An image together with its encoded bytes, its format and an id for caching.
 */
public interface ImageProvider {

    Image getImage();

    /**
     * The encoded image, in the format {@link #getType()}.
     */
    byte[] getBytes();

    /**
     * The key of the image in a cache, derived from its content when not given.
     */
    String getImageId();

    /**
     * The format, such as "png" or "jpg".
     */
    String getType();

    void setType(String type);
}
