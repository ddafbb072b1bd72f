package com.fr.io.base.listener;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The listeners of a repository manager, and the telling of its changes to them in the order
 * they were added. A failing listener is logged and the others are still told.
 */
public class RepositoryEventSupport {

    private final List<RepositoryEventListener> listeners = new CopyOnWriteArrayList<RepositoryEventListener>();

    public void addListener(RepositoryEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(RepositoryEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * A snapshot of the listeners.
     */
    public List<RepositoryEventListener> getListeners() {
        return new CopyOnWriteArrayList<RepositoryEventListener>(listeners);
    }

    public void fireBeforeSwitched() {
        fire(RepositoryEventListener::beforeSwitched);
    }

    public void fireSwitched() {
        fire(RepositoryEventListener::onSwitched);
    }

    public void fireBeforeMasked() {
        fire(RepositoryEventListener::beforeMasked);
    }

    public void fireMasked() {
        fire(RepositoryEventListener::onMasked);
    }

    public void fireBeforeAttached() {
        fire(RepositoryEventListener::beforeAttached);
    }

    public void fireAttached() {
        fire(RepositoryEventListener::onAttached);
    }

    public void fireBeforeOffered() {
        fire(RepositoryEventListener::beforeOffered);
    }

    public void fireOffered() {
        fire(RepositoryEventListener::onOffered);
    }

    public void fireBeforeDiscarded() {
        fire(RepositoryEventListener::beforeDiscarded);
    }

    public void fireDiscarded() {
        fire(RepositoryEventListener::onDiscarded);
    }

    private void fire(Consumer<RepositoryEventListener> event) {
        for (RepositoryEventListener listener : listeners) {
            try {
                event.accept(listener);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
