package com.fr.intelli.record.scene;

/**
 * Receives the records that the program measures.
 */
public interface Metric {

    void submit(Object record);

    /**
     * Adds a record to those gathered for one session.
     */
    void submitAccumulativeData(String sessionId, Object record);
}
