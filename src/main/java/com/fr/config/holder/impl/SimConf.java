package com.fr.config.holder.impl;

import com.fr.config.holder.Conf;

/**
 * A holder of a simple value (string, number, boolean, enum) kept in memory.
 */
public class SimConf<T> extends Conf<T> {

    private volatile T value;

    public SimConf(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public void set(T value) {
        this.value = value;
    }
}
