package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.constant.Constant;

import java.util.Map;

/**
 * A holder of a map of simple keys and values. Stored, the map's class name is kept at the path
 * and each entry at "path.key" (dots in the key written as {@link Constant#TRANS_DOT}), so that
 * put and remove change one entry. The map answered is a new one on each read.
 */
public class MapConf<T extends Map> extends ContainerConf<T> {

    private static final long serialVersionUID = 1L;

    private final Class<?> keyType;

    @SuppressWarnings("unchecked")
    public MapConf(T defaultValue, Class<?> keyType, Class<?> valueType) {
        super(defaultValue, defaultValue == null ? null : (T) copyMap(defaultValue), valueType);
        this.keyType = keyType;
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
    protected T readItems(String path, String className) {
        Map<Object, Object> map = Containers.newMap(className, getDefaultValue());
        String prefix = path + ".";
        for (String id : itemIds(prefix)) {
            String key = id.substring(prefix.length()).replace(Constant.TRANS_DOT, ".");
            map.put(ValueConverter.fromText(key, keyType), readItem(id));
        }
        return cast(map);
    }

    @Override
    protected void writeItems(String path, T value) {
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
    protected Iterable<?> items(T value) {
        return value.values();
    }

    /**
     * Stores the map as read (the default while nothing is stored), so that one changed entry
     * does not drop the others.
     */
    private void keepStored(String path) {
        String head = ConfigStore.getValue(path);
        if (head == null || Constant.NULL_VALUE.equals(head)) {
            T current = read(path);
            write(path, current == null ? cast(Containers.newMap(null, getDefaultValue())) : current);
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
