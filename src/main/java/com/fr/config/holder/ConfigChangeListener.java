package com.fr.config.holder;

import com.fr.config.Configuration;

/**
 * Told when a configuration changed: after a transaction on it was stored, or when it was read
 * again from FineDB with other values.
 */
public interface ConfigChangeListener {

    /**
     * @return whether this listener cares about the configuration class
     */
    boolean accept(Class<? extends Configuration> configClass);

    /**
     * Called for an accepted configuration class that changed.
     */
    void change();
}
