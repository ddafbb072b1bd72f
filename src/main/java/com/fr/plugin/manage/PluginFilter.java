package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.Filter;

/**
 * Selects plugins in {@link PluginManager#getContexts(PluginFilter)}.
 */
public interface PluginFilter extends Filter<PluginContext> {
}
