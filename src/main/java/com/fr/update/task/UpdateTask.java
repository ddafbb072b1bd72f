package com.fr.update.task;

/**
 * A task of a boot update; a runner calls before, execute and finish in turn.
 */
public interface UpdateTask {

    /**
     * The update the task belongs to.
     */
    String key();

    void before();

    void execute();

    void finish();
}
