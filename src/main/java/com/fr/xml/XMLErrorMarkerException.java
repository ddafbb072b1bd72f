package com.fr.xml;

/**
 * Raised while reading XML when an element must not be read any further; it passes through the
 * readers that otherwise log and skip a broken element.
 */
public class XMLErrorMarkerException extends RuntimeException {

    public XMLErrorMarkerException(String message) {
        super(message);
    }
}
