package com.fr.transaction;

import com.fr.config.Configuration;

/**
 * A change of configurations, run by {@link Configurations#update(Worker)} as one transaction.
 */
public interface Worker {

    /**
     * Makes the changes, through the setters of the configurations.
     */
    void run();

    /**
     * @return the configuration classes the changes are made on; their change listeners are told
     *         once the changes are stored
     */
    Class<? extends Configuration>[] targets();
}
