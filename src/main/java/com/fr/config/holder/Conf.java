package com.fr.config.holder;

import com.fr.config.ConfigStore;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * A holder of one setting, read with get and changed with set.
 * <p>
 * A holder is bound or not. Bound to a path (a configuration's holders are, by
 * {@link com.fr.config.ConfigContext}; so are those of the objects a configuration keeps), get
 * answers the value stored at the path in FineDB, or the default when none is stored, and set
 * stores the value: inside {@link com.fr.transaction.Configurations#update} with the rest of the
 * transaction, elsewhere at once. Not bound (a holder made with {@code new}, in an object no
 * configuration keeps), it holds its value in memory. A clone holds a copy of the current value in
 * memory.
 */
public abstract class Conf<T> implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private volatile String path;
    private volatile T value;

    /**
     * @param value the value held while not bound
     */
    protected Conf(T value) {
        this.value = value;
    }

    public T get() {
        String p = path;
        return p == null ? value : read(p);
    }

    public void set(final T value) {
        final String p = path;
        if (p == null) {
            this.value = value;
            return;
        }
        ConfigStore.write(new Runnable() {
            @Override
            public void run() {
                detach(value);
                write(p, value);
            }
        });
    }

    /**
     * @return the path the holder is bound to, or null
     */
    public String getPath() {
        return path;
    }

    /**
     * Binds the holder to the setting stored at the path, without storing anything. Null unbinds
     * it, keeping a copy of the current value in memory.
     */
    public void bind(String path) {
        String old = this.path;
        if (path == null && old != null) {
            value = copy(read(old));
        }
        this.path = path;
    }

    /**
     * Stores the current value at the path, whose old content the caller removed, and binds the
     * holder there. Runs inside a configuration transaction.
     */
    public void store(String path) {
        T current = get();
        detach(current);
        write(path, current);
        this.path = path;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        Conf<T> copy = (Conf<T>) super.clone();
        copy.value = copy(get());
        copy.path = null;
        return copy;
    }

    /**
     * @return the value stored at the path, or the default when none is stored
     */
    /**
     * Holders are equal when their values are, so that objects comparing their holder fields (the
     * data sets, for one) compare their settings.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Conf && ComparatorUtils.equals(get(), ((Conf<?>) obj).get());
    }

    @Override
    public int hashCode() {
        T current = get();
        return current == null ? 0 : current.hashCode();
    }

    protected abstract T read(String path);

    /**
     * Stores the value at the path, replacing what was stored there, inside a configuration
     * transaction.
     */
    protected abstract void write(String path, T value);

    /**
     * @return a copy of the value that shares no bound holder with it; the value itself for
     *         immutable values
     */
    protected T copy(T value) {
        return value;
    }

    /**
     * Makes the value (about to be written) independent of what is stored, so that writing it
     * does not read what the write removes. Nothing to do for plain values.
     */
    protected void detach(T value) {
    }
}
