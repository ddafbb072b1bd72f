package com.fr.store;

/**
 * Watches a state hub service.
 */
public interface ServiceMonitor {
}
