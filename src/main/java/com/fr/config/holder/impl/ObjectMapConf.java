package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;

import java.util.Map;

/**
 * A holder of a map from simple keys to objects, each stored at "path.key" as {@link ObjectIO}
 * stores objects. An object read from it is bound in place: its setters change the stored entry.
 */
public class ObjectMapConf<T extends Map> extends MapConf<T> {

    private static final long serialVersionUID = 1L;

    public ObjectMapConf(T defaultValue, Class<?> keyType, Class<?> valueType) {
        super(defaultValue, keyType, valueType);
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
