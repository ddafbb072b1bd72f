package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.constant.Constant;
import com.fr.config.holder.Conf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A holder of a collection of simple values. Stored, the collection's class name is kept at the
 * path and the items, in order, at "path.0", "path.1"... The collection answered is a new one on
 * each read; add and remove store the changed collection.
 */
public class ColConf<T extends Collection> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private final T defaultValue;
    private final Class<?> type;

    @SuppressWarnings("unchecked")
    public ColConf(T defaultValue, Class<?> type) {
        super(defaultValue == null ? null : (T) copyCollection(defaultValue));
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public void add(final Object item) {
        change(item, true);
    }

    public void remove(final Object item) {
        change(item, false);
    }

    private void change(final Object item, final boolean add) {
        Runnable change = new Runnable() {
            @Override
            public void run() {
                Collection<Object> items = copyCollection(get());
                if (add) {
                    items.add(item);
                } else {
                    items.remove(item);
                }
                set(cast(items));
            }
        };
        if (getPath() == null) {
            change.run();
        } else {
            ConfigStore.write(change);
        }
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
        Collection<Object> items = Containers.newCollection(head, defaultValue);
        final String prefix = path + ".";
        List<String> ids = new ArrayList<String>();
        for (String id : itemIds(prefix)) {
            if (index(id, prefix) >= 0) {
                ids.add(id);
            }
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(index(a, prefix), index(b, prefix));
            }
        });
        for (String id : ids) {
            items.add(readItem(id));
        }
        return cast(items);
    }

    @Override
    protected void write(String path, T value) {
        ConfigStore.deleteTree(path);
        if (value == null) {
            ConfigStore.putValue(path, Constant.NULL_VALUE);
            return;
        }
        ConfigStore.putValue(path, value.getClass().getName());
        int i = 0;
        for (Object item : value) {
            writeItem(path + "." + i++, item);
        }
    }

    @Override
    protected T copy(T value) {
        if (value == null) {
            return null;
        }
        Collection<Object> items = Containers.newCollection(null, value);
        for (Object item : value) {
            items.add(copyItem(item));
        }
        return cast(items);
    }

    @Override
    protected void detach(T value) {
        if (value != null) {
            for (Object item : value) {
                detachItem(item);
            }
        }
    }

    /**
     * @return the ids of the stored items below the prefix
     */
    protected Iterable<String> itemIds(String prefix) {
        return Containers.directChildren(ConfigStore.getValues(prefix).keySet(), prefix);
    }

    /**
     * @return the item stored at the id
     */
    protected Object readItem(String id) {
        return ValueConverter.fromText(ConfigStore.getValue(id), type);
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

    private static int index(String id, String prefix) {
        try {
            return Integer.parseInt(id.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Collection<Object> copyCollection(Collection<?> source) {
        Collection<Object> items = Containers.newCollection(null, source);
        if (source != null) {
            items.addAll(source);
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private T cast(Collection<Object> items) {
        return (T) items;
    }
}
