package com.fr.intelli.record.scene;

/**
 * Receives the records that the program measures.
 */
public interface Metric {

    void submit(Object record);
}
