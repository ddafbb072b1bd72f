package com.fr.web;

/**
 * How a web resource is written out.
 */
public enum ResourceType {
    /**
     * A text file (script, style sheet, page), rendered as a template before it is written.
     */
    FILE,
    /**
     * Any other file (images, fonts…), copied byte for byte.
     */
    OTHER
}
