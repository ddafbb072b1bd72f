/*
 * Connects plugin-supplied web resources to the shared atom registry as plugins are switched on
 * and off. The `prepare` method installs two injection filters. One handles a single
 * `WebCoalition`; the other handles a `ComposeWebCoalition` by walking the coalitions it bundles.
 * Both route each coalition through `register` or `remove`. Those methods wrap every client atom
 * with the plugin's ID and key it under the runtime class of the coalition's `attach()` atom in
 * `Registry`.
 */
package com.fr.web.struct;

import com.fr.module.extension.PrepareAdaptor;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.mark.ComposeWebCoalition;
import com.fr.stable.fun.mark.WebCoalition;
import com.fr.web.struct.extra.ModificatorInjectUtil;

public class AtomActivator extends PrepareAdaptor {
    @Override
    public void prepare() {
        // Fires per plugin context that injects a `WebCoalition`, adding its atoms on activation
        // and dropping them on deactivation.
        this.addMutable(PluginInjectionFilter.KEY, new PluginInjectionFilter[]{new PluginInjectionFilter<WebCoalition>(WebCoalition.class) {
            @Override
            public void on(WebCoalition webCoalition, PluginContext pluginContext) {
                register(webCoalition, pluginContext);
            }

            @Override
            public void off(WebCoalition webCoalition, PluginContext pluginContext) {
                remove(webCoalition, pluginContext);
            }
        }});

        // A composite coalition is treated as a list of plain coalitions, so each one registers or
        // unregisters exactly as if injected alone.
        this.addMutable(PluginInjectionFilter.KEY, new PluginInjectionFilter[]{new PluginInjectionFilter<ComposeWebCoalition>(ComposeWebCoalition.class) {
            @Override
            public void on(ComposeWebCoalition composeWebCoalition, PluginContext pluginContext) {
                for (WebCoalition webCoalition : composeWebCoalition.webCoalitions()) {
                    register(webCoalition, pluginContext);
                }
            }

            @Override
            public void off(ComposeWebCoalition composeWebCoalition, PluginContext pluginContext) {
                for (WebCoalition webCoalition : composeWebCoalition.webCoalitions()) {
                    remove(webCoalition, pluginContext);
                }
            }
        }});
    }

    /**
     * A coalition may provide one atom through `client()`, several through `clients()`, or both.
     * Each non-null or non-empty source is registered independently under the same key.
     */
    private void register(WebCoalition coalition, PluginContext pluginContext) {
        if (coalition.client() != null) {
            Atom atom = ModificatorInjectUtil.wrapAtom(coalition.client(), pluginContext.getID());
            Registry.register(coalition.attach().getClass(), atom);
        }
        if (ArrayUtils.isNotEmpty(coalition.clients())) {
            Atom[] atoms = coalition.clients();
            for (Atom atom : atoms) {
                Atom combineAtom = ModificatorInjectUtil.wrapAtom(atom, pluginContext.getID());
                Registry.register(coalition.attach().getClass(), combineAtom);
            }
        }
    }

    /**
     * Mirrors `register`, but it wraps a fresh atom instead of reusing the stored one. Removal
     * therefore succeeds only if the new wrapper matches the registered wrapper under the set's
     * equality.
     */
    private void remove(WebCoalition coalition, PluginContext pluginContext) {
        if (coalition.client() != null) {
            Atom atom = ModificatorInjectUtil.wrapAtom(coalition.client(), pluginContext.getID());
            Registry.remove(coalition.attach().getClass(), atom);
        }
        if (ArrayUtils.isNotEmpty(coalition.clients())) {
            Atom[] atoms = coalition.clients();
            for (Atom atom : atoms) {
                Atom combineAtom = ModificatorInjectUtil.wrapAtom(atom, pluginContext.getID());
                Registry.remove(coalition.attach().getClass(), combineAtom);
            }
        }
    }
}
