package com.fr.plugin;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.stable.fun.mark.Immutable;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The registry of what plugins add to an extension module. The plugin engine mounts each object a
 * plugin contributes and demounts it when the plugin stops. The kinds that a subclass handles
 * itself go to its own collections ({@link #mountSpecific}); every other object is kept under the
 * tag it was declared with, for {@link #getArray} and {@link #getSingle}.
 */
public abstract class AbstractExtraClassManager {

    private final ConcurrentHashMap<String, Set<Object>> injections = new ConcurrentHashMap<String, Set<Object>>();

    /**
     * Adds the object that a plugin contributes.
     */
    public void mount(PluginSingleInjection injection) {
        if (!mountSpecific(injection)) {
            injections.computeIfAbsent(injection.getName(), name -> new CopyOnWriteArraySet<Object>()).add(injection.getObject());
        }
    }

    /**
     * Removes an object that {@link #mount} added.
     */
    public void demount(PluginSingleInjection injection) {
        if (!demountSpecific(injection)) {
            Set<Object> set = injections.get(injection.getName());
            if (set != null) {
                set.remove(injection.getObject());
            }
        }
    }

    /**
     * The objects mounted under the tag, in the order mounted; a copy, never null.
     */
    @SuppressWarnings("unchecked")
    public <T> Set<T> getArray(String tagName) {
        Set<Object> set = injections.get(tagName);
        if (set == null) {
            return new LinkedHashSet<T>();
        }
        return new LinkedHashSet<T>((Set<T>) (Set<?>) set);
    }

    /**
     * The objects mounted under the tag, or a set of just the default when none is mounted.
     */
    public <T> Set<T> getArray(String tagName, T defaultValue) {
        Set<T> set = getArray(tagName);
        if (set.isEmpty() && defaultValue != null) {
            set.add(defaultValue);
        }
        return set;
    }

    /**
     * The object in force under the tag: of the mounted objects, the one with the highest layer
     * index ({@link Immutable}; other objects rank below any layer), the first mounted among equals.
     * Null when none is mounted.
     */
    @SuppressWarnings("unchecked")
    public <T> T getSingle(String tagName) {
        Object single = null;
        for (Object candidate : getArray(tagName)) {
            if (single == null || layerOf(candidate) > layerOf(single)) {
                single = candidate;
            }
        }
        return (T) single;
    }

    /**
     * The object in force under the tag, or a new instance of the default class when none is
     * mounted (null when that class cannot be instantiated).
     */
    public <T> T getSingle(String tagName, Class<? extends T> defaultClass) {
        T single = getSingle(tagName);
        if (single != null || defaultClass == null) {
            return single;
        }
        try {
            return defaultClass.newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static long layerOf(Object object) {
        return object instanceof Immutable ? ((Immutable) object).layerIndex() : Long.MIN_VALUE;
    }

    /**
     * Adds the object if it is of a kind the subclass handles itself.
     *
     * @return false when it is not, so that it is kept under its tag
     */
    protected abstract boolean mountSpecific(PluginSingleInjection injection);

    /**
     * Removes the object if it is of a kind the subclass handles itself.
     *
     * @return false when it is not, so that it is removed from under its tag
     */
    protected abstract boolean demountSpecific(PluginSingleInjection injection);
}
