package com.fr.general;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceEvent;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide context: the current locale and the listeners told when the environment (the
 * current workspace) changes.
 */
public class GeneralContext {

    /**
     * The supported locale nearest to the JVM default; US English when none matches.
     */
    private static final Locale LOCALE = SupportLocale.getInstance().getSuitableLocale(Locale.getDefault());

    private static final List<EnvChangedListener> ENV_CHANGED_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();

    private static boolean listening = false;

    private GeneralContext() {
    }

    public static Locale getLocale() {
        return LOCALE;
    }

    /**
     * Adds a listener that runs after each switch of the current workspace.
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {
        listenWorkspaceSwitch();
        ENV_CHANGED_LISTENERS.add(listener);
    }

    private static synchronized void listenWorkspaceSwitch() {
        if (listening) {
            return;
        }
        listening = true;
        EventDispatcher.listen(WorkspaceEvent.AfterSwitch, new Listener<Workspace>() {
            @Override
            public void on(Event event, Workspace param) {
                fireEnvChanged();
            }
        });
    }

    /**
     * A failing listener is logged and does not stop the others.
     */
    private static void fireEnvChanged() {
        for (EnvChangedListener listener : ENV_CHANGED_LISTENERS) {
            try {
                listener.envChanged();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
