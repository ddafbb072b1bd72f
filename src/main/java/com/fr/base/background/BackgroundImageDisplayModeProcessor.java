package com.fr.base.background;

import com.fr.base.ImageProvider;
import com.fr.stable.web.Repository;

/**
 * A replacement, registered under the mark "BackgroundImageDisplayModeProcessor", of the way a
 * background image reaches the web page.
 */
public interface BackgroundImageDisplayModeProcessor {

    /**
     * The URL the page loads the image from.
     *
     * @param type the kind of object, "image"
     */
    String changeDisplayMode(Repository repo, ImageProvider image, String type);
}
