package com.fr.transaction;

import com.fr.config.Configuration;

/**
 * A worker whose target classes are given when it is made.
 */
public abstract class WorkerAdaptor implements Worker {

    private final Class<? extends Configuration>[] targets;

    @SafeVarargs
    public WorkerAdaptor(Class<? extends Configuration>... targets) {
        this.targets = targets;
    }

    @Override
    public Class<? extends Configuration>[] targets() {
        return targets;
    }
}
