package com.fr.event;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. Listeners of an event are called synchronously, on the firing thread, in
 * the order they were registered. All methods may be called from any thread, also from a listener.
 */
public final class EventDispatcher {

    private static final Map<Event<?>, CopyOnWriteArrayList<Registration>> LISTENERS = new ConcurrentHashMap<>();

    private EventDispatcher() {
    }

    /**
     * Registers a listener for an event. Registering the same listener again for the same event
     * does nothing.
     */
    public static <T> void listen(Event<T> event, Listener<? super T> listener) {
        listen(event, listener, null);
    }

    /**
     * Registers a listener that is called only for parameters the filter accepts (null: all).
     */
    public static <T> void listen(Event<T> event, Listener<? super T> listener, Filter<? super T> filter) {
        if (event == null || listener == null) {
            return;
        }
        LISTENERS.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>())
                .addIfAbsent(new Registration(listener, filter));
    }

    /**
     * Removes a listener from every event it listens to.
     */
    public static void stopListen(Listener listener) {
        if (listener == null) {
            return;
        }
        Registration registration = new Registration(listener, null);
        for (CopyOnWriteArrayList<Registration> registrations : LISTENERS.values()) {
            registrations.remove(registration);
        }
    }

    /**
     * Fires an event without a parameter.
     */
    public static void fire(Event<Null> event) {
        fire(event, null);
    }

    /**
     * Calls every listener of the event with the parameter. A listener that throws is logged and
     * does not keep the later listeners from being called.
     */
    public static <T> void fire(Event<T> event, T param) {
        if (event == null) {
            return;
        }
        CopyOnWriteArrayList<Registration> registrations = LISTENERS.get(event);
        if (registrations == null) {
            return;
        }
        // Iterating a copy-on-write list works on a snapshot: listeners added or removed during
        // the fire take effect from the next fire.
        for (Registration registration : registrations) {
            try {
                registration.fire(event, param);
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, "Listener {} of event {} failed", registration.listener, event);
            }
        }
    }

    /**
     * A listener with its filter; registrations are equal when their listener is the same object.
     */
    private static final class Registration {

        private final Listener listener;
        private final Filter filter;

        private Registration(Listener listener, Filter filter) {
            this.listener = listener;
            this.filter = filter;
        }

        @SuppressWarnings("unchecked")
        private void fire(Event<?> event, Object param) {
            if (filter == null || filter.accept(param)) {
                listener.on(event, param);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Registration && ((Registration) o).listener == listener;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener);
        }
    }
}
