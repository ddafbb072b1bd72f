package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.constant.Constant;
import com.fr.config.holder.Conf;

import java.util.Map;

/**
 * A holder of a map of simple keys and values. Stored, the map's class name is kept at the path
 * and each entry at "path.key" (dots in the key written as {@link Constant#TRANS_DOT}), so that
 * put and remove change one entry. The map answered is a new one on each read.
 */
public class MapConf<T extends Map> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private final T defaultValue;
    private final Class<?> keyType;
    private final Class<?> valueType;

    @SuppressWarnings("unchecked")
    public MapConf(T defaultValue, Class<?> keyType, Class<?> valueType) {
        super(defaultValue == null ? null : (T) copyMap(defaultValue));
        this.defaultValue = defaultValue;
        this.keyType = keyType;
        this.valueType = valueType;
    }

    /**
     * @return the value of the key, or null
     */
    @SuppressWarnings("unchecked")
    public <V> V get(Object key) {
        String path = getPath();
        if (path != null) {
            String head = ConfigStore.getValue(path);
            if (head != null) {
                return Constant.NULL_VALUE.equals(head) ? null : (V) readItem(itemId(path, key));
            }
        }
        T map = get();
        return map == null ? null : (V) map.get(key);
    }

    public boolean containsKey(Object key) {
        T map = get();
        return map != null && map.containsKey(key);
    }

    public void put(final Object key, final Object value) {
        final String path = getPath();
        if (path == null) {
            Map<Object, Object> map = copyMap(get());
            map.put(key, value);
            set(cast(map));
            return;
        }
        ConfigStore.write(new Runnable() {
            @Override
            public void run() {
                keepStored(path);
                detachItem(value);
                String id = itemId(path, key);
                ConfigStore.deleteTree(id);
                writeItem(id, value);
            }
        });
    }

    public void remove(final Object key) {
        final String path = getPath();
        if (path == null) {
            Map<Object, Object> map = copyMap(get());
            map.remove(key);
            set(cast(map));
            return;
        }
        ConfigStore.write(new Runnable() {
            @Override
            public void run() {
                keepStored(path);
                ConfigStore.deleteTree(itemId(path, key));
            }
        });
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
        Map<Object, Object> map = Containers.newMap(head, defaultValue);
        String prefix = path + ".";
        for (String id : itemIds(prefix)) {
            String key = id.substring(prefix.length()).replace(Constant.TRANS_DOT, ".");
            map.put(ValueConverter.fromText(key, keyType), readItem(id));
        }
        return cast(map);
    }

    @Override
    protected void write(String path, T value) {
        ConfigStore.deleteTree(path);
        if (value == null) {
            ConfigStore.putValue(path, Constant.NULL_VALUE);
            return;
        }
        ConfigStore.putValue(path, value.getClass().getName());
        for (Object o : value.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            writeItem(itemId(path, entry.getKey()), entry.getValue());
        }
    }

    @Override
    protected T copy(T value) {
        if (value == null) {
            return null;
        }
        Map<Object, Object> map = Containers.newMap(null, value);
        for (Object o : value.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            map.put(entry.getKey(), copyItem(entry.getValue()));
        }
        return cast(map);
    }

    @Override
    protected void detach(T value) {
        if (value != null) {
            for (Object item : value.values()) {
                detachItem(item);
            }
        }
    }

    /**
     * @return the ids of the stored entries below the prefix
     */
    protected Iterable<String> itemIds(String prefix) {
        return Containers.directChildren(ConfigStore.getValues(prefix).keySet(), prefix);
    }

    /**
     * @return the entry value stored at the id, or null
     */
    protected Object readItem(String id) {
        return ValueConverter.fromText(ConfigStore.getValue(id), valueType);
    }

    /**
     * Stores an entry value at the id.
     */
    protected void writeItem(String id, Object item) {
        ConfigStore.putValue(id, ValueConverter.toText(item));
    }

    protected Object copyItem(Object item) {
        return item;
    }

    protected void detachItem(Object item) {
    }

    /**
     * Stores the map as read (the default while nothing is stored), so that one changed entry
     * does not drop the others.
     */
    private void keepStored(String path) {
        String head = ConfigStore.getValue(path);
        if (head == null || Constant.NULL_VALUE.equals(head)) {
            T current = read(path);
            write(path, current == null ? cast(Containers.newMap(null, defaultValue)) : current);
        }
    }

    private static String itemId(String path, Object key) {
        return path + "." + ValueConverter.toText(key).replace(".", Constant.TRANS_DOT);
    }

    private static Map<Object, Object> copyMap(Map<?, ?> source) {
        Map<Object, Object> map = Containers.newMap(null, source);
        if (source != null) {
            map.putAll(source);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private T cast(Map<Object, Object> map) {
        return (T) map;
    }
}
