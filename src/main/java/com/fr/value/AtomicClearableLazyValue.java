package com.fr.value;

/**
 * A clearable lazy value that threads may share: the value is computed by one thread at a time,
 * and a drop made while it is computed leaves the result unkept.
 */
public abstract class AtomicClearableLazyValue<T> extends ClearableLazyValue<T> {

    private volatile T value;
    private volatile boolean computed;

    @Override
    public T getValue() {
        if (computed) {
            T result = value;
            if (result != null) {
                return result;
            }
        }
        synchronized (this) {
            if (!computed) {
                value = compute();
                computed = true;
            }
            return value;
        }
    }

    @Override
    public synchronized void drop() {
        computed = false;
        value = null;
    }
}
