package com.fr.event;

/**
 * Receives the events it is registered for with {@link EventDispatcher#listen}.
 */
public abstract class Listener<T> {

    /**
     * Called on the firing thread for each fire of a registered event.
     *
     * @param event the event fired
     * @param param the parameter it was fired with
     */
    public abstract void on(Event event, T param);
}
