package com.fr.scheduler.job;

/**
 * The state of a scheduled job as the schedule manager reports it.
 */
public enum JobState {
    /**
     * Gone from the store, or its only trigger will not fire again.
     */
    COMPLETED,
    /**
     * Running now.
     */
    EXECUTING,
    /**
     * A trigger of it is paused.
     */
    PAUSED,
    /**
     * Waiting for its next firing.
     */
    RUNNING
}
