package com.fr.value;

/**
 * A value computed on first use and kept until it is dropped; the next use after a drop computes
 * it again.
 */
public abstract class ClearableLazyValue<T> {

    /**
     * Works the value out; called on first use and on the first use after each drop.
     */
    protected abstract T compute();

    /**
     * The kept value, computed first when there is none.
     */
    public abstract T getValue();

    /**
     * Forgets the kept value.
     */
    public abstract void drop();
}
