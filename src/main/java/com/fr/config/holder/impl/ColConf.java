package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;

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
public class ColConf<T extends Collection> extends ContainerConf<T> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public ColConf(T defaultValue, Class<?> type) {
        super(defaultValue, defaultValue == null ? null : (T) copyCollection(defaultValue), type);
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
    protected T readItems(String path, String className) {
        Collection<Object> items = Containers.newCollection(className, getDefaultValue());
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
    protected void writeItems(String path, T value) {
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
    protected Iterable<?> items(T value) {
        return value;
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
