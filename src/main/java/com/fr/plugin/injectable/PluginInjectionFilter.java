package com.fr.plugin.injectable;

import com.fr.module.BaseStableKey;
import com.fr.plugin.context.PluginContext;

/**
 * Hands the objects of one type that plugins contribute to the code that uses them: on() when a
 * plugin starts, off() when it stops. Filters are added to the module registry under {@link #KEY}.
 */
public abstract class PluginInjectionFilter<T> {

    public static final BaseStableKey<PluginInjectionFilter> KEY = new BaseStableKey<PluginInjectionFilter>() {
    };

    private final Class<T> type;

    public PluginInjectionFilter(Class<T> type) {
        this.type = type;
    }

    /**
     * The type of the contributed objects this filter takes.
     */
    public Class<T> getType() {
        return type;
    }

    public abstract void on(T injection, PluginContext context);

    public abstract void off(T injection, PluginContext context);
}
