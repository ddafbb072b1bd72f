package com.fr.stable.fun;

/**
 * Adds a plugin's texts to the locale providers. Mounted under the tag "LocaleFinder".
 */
public interface LocaleFinder {

    /**
     * The base name of the plugin's locale resources, e.g. "com/example/locale/texts".
     */
    String find();
}
