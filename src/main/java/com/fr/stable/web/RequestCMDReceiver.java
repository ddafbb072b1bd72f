package com.fr.stable.web;

/**
 * Receives the web requests of one action, named by the request's op and cmd (and, for a plugin
 * action, its pid).
 */
public interface RequestCMDReceiver {
}
