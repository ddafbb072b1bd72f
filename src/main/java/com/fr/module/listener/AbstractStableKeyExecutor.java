package com.fr.module.listener;

/**
 * Works on each value of a key: singleStart when the value is taken up, singleEnd when the
 * activator that runs this executor stops.
 */
public abstract class AbstractStableKeyExecutor<T> {

    protected abstract void singleStart(T value);

    protected abstract void singleEnd(T value);

    /**
     * Entry used by the module framework to run singleStart.
     */
    public final void executeStart(T value) {
        singleStart(value);
    }

    /**
     * Entry used by the module framework to run singleEnd.
     */
    public final void executeEnd(T value) {
        singleEnd(value);
    }
}
