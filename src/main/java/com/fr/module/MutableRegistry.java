package com.fr.module;

import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The values, validators and subscribers of every key, shared by all activators.
 */
final class MutableRegistry {

    private static final Map<BaseStableKey<?>, List<Object>> VALUES = new HashMap<BaseStableKey<?>, List<Object>>();
    private static final Map<BaseStableKey<?>, List<StableKeyValidator<?>>> VALIDATORS = new HashMap<BaseStableKey<?>, List<StableKeyValidator<?>>>();
    private static final Map<BaseStableKey<?>, List<Consumer<?>>> SUBSCRIBERS = new HashMap<BaseStableKey<?>, List<Consumer<?>>>();

    private MutableRegistry() {
    }

    /**
     * A copy of the values in the order they were added; empty when the key has none.
     */
    @SuppressWarnings("unchecked")
    static synchronized <T> List<T> find(BaseStableKey<T> key) {
        List<Object> values = VALUES.get(key);
        return values == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) values);
    }

    /**
     * Every value is checked by the bound validators before any is added, so a rejected batch adds
     * nothing. Subscribers are told about each added value afterwards; their failures are logged.
     */
    @SuppressWarnings("unchecked")
    static <T> void add(BaseStableKey<T> key, List<T> values) {
        List<Consumer<?>> subscribers;
        synchronized (MutableRegistry.class) {
            for (StableKeyValidator<?> validator : list(VALIDATORS, key)) {
                for (T value : values) {
                    ((StableKeyValidator<T>) validator).validate(value);
                }
            }
            list(VALUES, key).addAll(values);
            subscribers = new ArrayList<Consumer<?>>(list(SUBSCRIBERS, key));
        }
        for (Consumer<?> subscriber : subscribers) {
            for (T value : values) {
                try {
                    ((Consumer<T>) subscriber).accept(value);
                } catch (RuntimeException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Removes one occurrence of the value, compared by identity.
     */
    static synchronized void remove(BaseStableKey<?> key, Object value) {
        List<Object> values = VALUES.get(key);
        if (values == null) {
            return;
        }
        for (Iterator<Object> it = values.iterator(); it.hasNext(); ) {
            if (it.next() == value) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Subscribes to values added from now on and answers the values already there, in one step so
     * that no value is missed or seen twice.
     */
    static synchronized <T> List<T> subscribe(BaseStableKey<T> key, Consumer<T> subscriber) {
        list(SUBSCRIBERS, key).add(subscriber);
        return find(key);
    }

    static synchronized void unsubscribe(BaseStableKey<?> key, Consumer<?> subscriber) {
        list(SUBSCRIBERS, key).remove(subscriber);
    }

    static synchronized void bind(BaseStableKey<?> key, StableKeyValidator<?> validator) {
        list(VALIDATORS, key).add(validator);
    }

    static synchronized void unbind(BaseStableKey<?> key, StableKeyValidator<?> validator) {
        list(VALIDATORS, key).remove(validator);
    }

    private static <V> List<V> list(Map<BaseStableKey<?>, List<V>> map, BaseStableKey<?> key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }
}
