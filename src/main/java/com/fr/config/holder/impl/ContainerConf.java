package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.constant.Constant;
import com.fr.config.holder.Conf;

/**
 * Base of the holders of a collection or a map. Stored, the container's class name is kept at the
 * path ({@link Constant#NULL_VALUE} for null) and its items below it, each at an id
 * "path.something". The item hooks store simple values as text; subclasses may store them
 * otherwise.
 */
public abstract class ContainerConf<T> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private final T defaultValue;
    private final Class<?> itemType;

    /**
     * @param value    the value held while not bound
     * @param itemType the class of the items (of the values, in a map)
     */
    protected ContainerConf(T defaultValue, T value, Class<?> itemType) {
        super(value);
        this.defaultValue = defaultValue;
        this.itemType = itemType;
    }

    protected T getDefaultValue() {
        return defaultValue;
    }

    @Override
    protected T read(String path) {
        String head = ConfigStore.getValue(path);
        if (head == null) {
            return copy(defaultValue);
        }
        if (Constant.NULL_VALUE.equals(head)) {
            return null;
        }
        return readItems(path, head);
    }

    /**
     * @return the container stored at the path, of the class named there, with its items
     */
    protected abstract T readItems(String path, String className);

    @Override
    protected void write(String path, T value) {
        ConfigStore.deleteTree(path);
        if (value == null) {
            ConfigStore.putValue(path, Constant.NULL_VALUE);
            return;
        }
        ConfigStore.putValue(path, value.getClass().getName());
        writeItems(path, value);
    }

    /**
     * Stores the items of the container below the path.
     */
    protected abstract void writeItems(String path, T value);

    @Override
    protected void detach(T value) {
        if (value != null) {
            for (Object item : items(value)) {
                detachItem(item);
            }
        }
    }

    /**
     * @return the items of the container (the values, in a map)
     */
    protected abstract Iterable<?> items(T value);

    /**
     * @return the ids of the stored items below the prefix
     */
    protected Iterable<String> itemIds(String prefix) {
        return Containers.directChildren(ConfigStore.getValues(prefix).keySet(), prefix);
    }

    /**
     * @return the item stored at the id, or null
     */
    protected Object readItem(String id) {
        return ValueConverter.fromText(ConfigStore.getValue(id), itemType);
    }

    /**
     * Stores an item at the id.
     */
    protected void writeItem(String id, Object item) {
        ConfigStore.putValue(id, ValueConverter.toText(item));
    }

    protected Object copyItem(Object item) {
        return item;
    }

    protected void detachItem(Object item) {
    }
}
