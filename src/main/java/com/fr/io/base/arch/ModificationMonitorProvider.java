package com.fr.io.base.arch;

import java.io.Serializable;

/**
 * Watches the resources of an architecture for changes made outside the program.
 */
public interface ModificationMonitorProvider extends Runnable, Serializable {

    void start();

    void stop();

    /**
     * Looks for changes now (starting the monitor when it is not running).
     */
    void check();
}
