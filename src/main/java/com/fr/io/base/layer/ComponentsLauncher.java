/*
 * Keeps one process-wide registry from each Component to its live layer and drives those layers
 * through their lifecycle. Starting builds a layer, registers it, then constructs and activates
 * it. Stopping removes it, then passivates and destructs it. Activate and passive only toggle
 * layers that are already registered. Start and activate order components by ascending power(),
 * and stop and passive by descending power(), so a layer brought up earlier is taken down later.
 * Errors for one component are logged and the loop goes on, except an IllegalArgumentException
 * while starting.
 */
package com.fr.io.base.layer;

import com.fr.io.arch.ArchLayer;
import com.fr.io.cache.CacheLayer;
import com.fr.io.sync.SyncLayer;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentsLauncher {
    /**
     * Orders by ascending power(); for powers 1 and 3 the result is -2, so the power-1 component
     * comes first.
     */
    private static final Comparator<Component> COMPONENT_COMPARATOR = new Comparator<Component>() {
        @Override
        public int compare(Component o1, Component o2) {
            return o1.power() - o2.power();
        }
    };
    /**
     * Swaps the arguments to give descending power.
     */
    private static final Comparator<Component> COMPONENT_COMPARATOR_REVERSE = new Comparator<Component>() {
        @Override
        public int compare(Component o1, Component o2) {
            return COMPONENT_COMPARATOR.compare(o2, o1);
        }
    };
    /**
     * Shared by every static method and safe for concurrent use; a second put for the same
     * component replaces the earlier layer.
     */
    private static final Map<Component, ComponentLayer<?>> WORKING_LAYERS = new ConcurrentHashMap<>();

    /**
     * Throws only when no layer is registered at all; requested components without a layer are
     * skipped silently.
     */
    public static void activateComponents(Component... components) {
        if (WORKING_LAYERS.isEmpty()) {
            throw new RuntimeException("[Resource] Layers is empty.");
        }
        if (ArrayUtils.isEmpty(components)) {
            return;
        }
        // Sorts the caller's array in place, so the caller sees the new order.
        Arrays.sort(components, COMPONENT_COMPARATOR);
        for (Component component : components) {
            try {
                if (WORKING_LAYERS.containsKey(component)) {
                    ComponentLayer<?> layer = WORKING_LAYERS.get(component);
                    layer.activate();
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void passiveComponents(Component... components) {
        if (WORKING_LAYERS.isEmpty()) {
            throw new RuntimeException("[Resource] Layers is empty.");
        }
        if (ArrayUtils.isEmpty(components)) {
            return;
        }
        Arrays.sort(components, COMPONENT_COMPARATOR_REVERSE);
        for (Component component : components) {
            try {
                if (WORKING_LAYERS.containsKey(component)) {
                    ComponentLayer<?> layer = WORKING_LAYERS.get(component);
                    layer.passive();
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static Collection<Component> collectComponents() {
        // Returns the live key view, so it reflects later starts and stops.
        return WORKING_LAYERS.keySet();
    }

    /**
     * The cast is unchecked and T is whatever the caller expects; a null or unregistered component
     * gives a NullPointerException.
     */
    public static <T> ComponentLayer<T> getLayer(Component component) {
        if (component != null && WORKING_LAYERS.containsKey(component)) {
            return (ComponentLayer<T>) WORKING_LAYERS.get(component);
        }
        throw new NullPointerException("[Resource] " + component + " is not found.");
    }

    public static void stopByMod(int mod) {
        stopComponents(Component.parse(mod));
    }

    public static void startByMod(int mod) {
        startComponents(Component.parse(mod));
    }

    public static void startComponents(Component... components) {
        if (ArrayUtils.isEmpty(components)) {
            return;
        }
        Arrays.sort(components, COMPONENT_COMPARATOR);
        for (Component component : components) {
            try {
                // Any component other than ARCH, CACHE and FSYNC leaves layer null and is skipped.
                ComponentLayer<?> layer = null;
                if (component == Component.ARCH) {
                    layer = new ArchLayer();
                } else if (component == Component.CACHE) {
                    // Reads the ARCH entry at build time, so this passes null if ARCH is not
                    // registered yet.
                    layer = new CacheLayer((ArchLayer) WORKING_LAYERS.get(Component.ARCH));
                } else if (component == Component.FSYNC) {
                    layer = new SyncLayer((ArchLayer) WORKING_LAYERS.get(Component.ARCH));
                }
                if (layer != null) {
                    // Registered before construct, so if construct or activate throws, the entry
                    // stays in the map and the error is only logged.
                    WORKING_LAYERS.put(component, layer);
                    layer.construct();
                    layer.activate();
                    FineLoggerFactory.getLogger().info("[Resource] Component Layer {} is build.", component.name());
                }
            } catch (IllegalArgumentException e) {
                // Rethrown, so it stops the loop and the remaining components are not started.
                throw e;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void stopComponents(Component... components) {
        if (ArrayUtils.isEmpty(components)) {
            return;
        }
        Arrays.sort(components, COMPONENT_COMPARATOR_REVERSE);
        for (Component component : components) {
            try {
                if (WORKING_LAYERS.containsKey(component)) {
                    // Removed before passive, so a throwing passive still leaves the layer
                    // unregistered, though destruct is then skipped.
                    ComponentLayer<?> layer = WORKING_LAYERS.remove(component);
                    layer.passive();
                    layer.destruct();
                    FineLoggerFactory.getLogger().info("[Resource] Component Layer {} is destroyed.", component.name());
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void terminate() {
        // Copies the keys first because stopComponents removes entries while it iterates; clear
        // then drops anything still left.
        stopComponents(collectComponents().toArray(new Component[0]));
        WORKING_LAYERS.clear();
    }
}
