package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.holder.Conf;

/**
 * A holder of a simple value (string, number, boolean, enum), stored as text at its path. The
 * type is that of the default; with a null default, the class of the stored value is kept in the
 * class-name table.
 */
public class SimConf<T> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private final T defaultValue;
    private final Class<?> type;

    public SimConf(T defaultValue) {
        super(defaultValue);
        this.defaultValue = defaultValue;
        this.type = defaultValue instanceof Enum ? ((Enum<?>) defaultValue).getDeclaringClass()
                : defaultValue == null ? null : defaultValue.getClass();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T read(String path) {
        String text = ConfigStore.getValue(path);
        if (text == null) {
            return defaultValue;
        }
        return (T) ValueConverter.fromText(text, type(path));
    }

    @Override
    protected void write(String path, T value) {
        ConfigStore.putValue(path, ValueConverter.toText(value));
        if (type == null && value != null) {
            ConfigStore.putClassName(path, (value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass()).getName());
        }
    }

    private Class<?> type(String path) {
        if (type != null) {
            return type;
        }
        String className = ConfigStore.getClassName(path);
        return className == null ? String.class : ObjectIO.loadClass(className);
    }
}
