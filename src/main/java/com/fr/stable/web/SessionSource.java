package com.fr.stable.web;

/**
 * Where a session came from.
 */
public enum SessionSource {
    /**
     * A page of another system that embeds the program's pages.
     */
    INTEGRATION
}
