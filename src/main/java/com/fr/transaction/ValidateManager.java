package com.fr.transaction;

import com.fr.config.ConfigContext;
import com.fr.config.ConfigStore;
import com.fr.config.Configuration;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when configurations change: after a transaction on them is stored, and when
 * they are validated again against FineDB (for example after another node changed them).
 */
public class ValidateManager {

    /**
     * The event the event-style listeners receive, with the changed configuration class.
     */
    private static final Event<Class<? extends Configuration>> CHANGED = new Event<Class<? extends Configuration>>() {
    };

    private final List<ConfigChangeListener> changeListeners = new CopyOnWriteArrayList<ConfigChangeListener>();
    private final List<Listener<Class<? extends Configuration>>> listeners = new CopyOnWriteArrayList<Listener<Class<? extends Configuration>>>();

    ValidateManager() {
    }

    public void registerListener(ConfigChangeListener listener) {
        changeListeners.add(listener);
    }

    public void registerListener(Listener<Class<? extends Configuration>> listener) {
        listeners.add(listener);
    }

    public void unRegisterListener(Listener<Class<? extends Configuration>> listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the given configuration classes again from FineDB; the classes whose stored values
     * differ from those held are added to {@code changed}, and their listeners are told.
     */
    public void validateConfig(Set<Class> classes, List<Class> changed) {
        for (Class clazz : classes) {
            if (clazz == null || !Configuration.class.isAssignableFrom(clazz)) {
                continue;
            }
            Configuration config = ConfigContext.getConfigInstance((Class<? extends Configuration>) clazz);
            if (ConfigStore.reload(config.getNameSpace())) {
                changed.add(clazz);
                fireChanged(clazz);
            }
        }
    }

    /**
     * Tells the listeners that the configurations of the given classes changed.
     */
    void fireChanged(Collection<Class<? extends Configuration>> classes) {
        for (Class<? extends Configuration> clazz : classes) {
            fireChanged(clazz);
        }
    }

    private void fireChanged(Class<? extends Configuration> clazz) {
        for (ConfigChangeListener listener : changeListeners) {
            try {
                if (listener.accept(clazz)) {
                    listener.change();
                }
            } catch (RuntimeException e) {
                FineLoggerFactory.getLogger().error("Config change listener failed: " + e.getMessage(), e);
            }
        }
        for (Listener<Class<? extends Configuration>> listener : listeners) {
            try {
                listener.on(CHANGED, clazz);
            } catch (RuntimeException e) {
                FineLoggerFactory.getLogger().error("Config change listener failed: " + e.getMessage(), e);
            }
        }
    }
}
