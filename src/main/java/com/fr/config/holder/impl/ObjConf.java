package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.holder.Conf;

/**
 * A holder of one object, stored at its path as {@link ObjectIO} stores objects. The object read
 * is bound in place: its setters change the stored object.
 */
public class ObjConf<T> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private final T defaultValue;

    public ObjConf(T defaultValue) {
        super(defaultValue);
        this.defaultValue = defaultValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T read(String path) {
        if (ConfigStore.getClassName(path) == null) {
            return copy(defaultValue);
        }
        return (T) ObjectIO.read(path);
    }

    @Override
    protected void write(String path, T value) {
        ConfigStore.deleteTree(path);
        ObjectIO.write(path, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T copy(T value) {
        return (T) ObjectIO.copy(value);
    }

    @Override
    protected void detach(T value) {
        ObjectIO.detach(value);
    }
}
