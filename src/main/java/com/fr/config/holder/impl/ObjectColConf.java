package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;

import java.util.Collection;

/**
 * A holder of a collection of objects, each stored at "path.index" as {@link ObjectIO} stores
 * objects.
 */
public class ObjectColConf<T extends Collection> extends ColConf<T> {

    private static final long serialVersionUID = 1L;

    public ObjectColConf(T defaultValue, Class<?> type) {
        super(defaultValue, type);
    }

    @Override
    protected Iterable<String> itemIds(String prefix) {
        return Containers.directChildren(ConfigStore.getClassNames(prefix).keySet(), prefix);
    }

    @Override
    protected Object readItem(String id) {
        return ObjectIO.read(id);
    }

    @Override
    protected void writeItem(String id, Object item) {
        ObjectIO.write(id, item);
    }

    @Override
    protected Object copyItem(Object item) {
        return ObjectIO.copy(item);
    }

    @Override
    protected void detachItem(Object item) {
        ObjectIO.detach(item);
    }
}
