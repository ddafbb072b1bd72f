package com.fr.stable.web;

/**
 * The web context a session serves.
 */
public interface WebContextProvider {

    /**
     * The address of the client the session serves.
     */
    String getAddress();
}
