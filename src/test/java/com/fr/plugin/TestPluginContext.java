package com.fr.plugin;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.context.PluginRuntime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A plugin as an engine would describe it, for the tests: an ID, a version, an error flag and
 * what it adds by tag.
 */
public class TestPluginContext implements PluginContext {

    private final String id;
    private final boolean error;
    private final Map<String, Set<?>> runtime = new HashMap<>();

    public TestPluginContext(String id, boolean error) {
        this.id = id;
        this.error = error;
    }

    public TestPluginContext add(String tagName, Object injection) {
        runtime.put(tagName, Collections.singleton(injection));
        return this;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return id;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public PluginMarker getMarker() {
        return PluginMarker.create(id, getVersion());
    }

    @Override
    public boolean isRunning() {
        return !error;
    }

    @Override
    public boolean isError() {
        return error;
    }

    @Override
    public PluginRuntime getRuntime() {
        return new PluginRuntime() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> get(String tagName) {
                return (Set<T>) runtime.get(tagName);
            }

            @Override
            public boolean contain(String tagName) {
                return runtime.containsKey(tagName);
            }
        };
    }

    @Override
    public Class<?> classForName(String className) throws ClassNotFoundException {
        throw new ClassNotFoundException(className);
    }
}
