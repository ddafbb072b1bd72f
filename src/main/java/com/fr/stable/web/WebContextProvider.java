package com.fr.stable.web;

/**
 * The web context a session serves.
 */
public interface WebContextProvider {
}
