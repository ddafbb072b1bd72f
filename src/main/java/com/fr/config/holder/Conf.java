package com.fr.config.holder;

/**
 * A holder of one setting. Configurations keep their values in holders, read with get and
 * changed with set; a clone holds its own copy of the value.
 */
public abstract class Conf<T> implements Cloneable {

    public abstract T get();

    public abstract void set(T value);

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
