package com.fr.store.detector;

/**
 * Tests the connection to the backend of a state service type.
 */
public interface Detector {

    /**
     * @return the state service type this detector tests
     */
    String getType();

    boolean testConnection();
}
