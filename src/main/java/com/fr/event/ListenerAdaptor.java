package com.fr.event;

/**
 * A listener that ignores the parameter, for events fired without one.
 */
public abstract class ListenerAdaptor<T> extends Listener<T> {

    @Override
    @SuppressWarnings("unchecked")
    public final void on(Event event, T param) {
        on((Event<T>) event);
    }

    protected abstract void on(Event<T> event);
}
