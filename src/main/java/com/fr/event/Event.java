package com.fr.event;

/**
 * Marks an event that can be fired through {@link EventDispatcher}. T is the type of the
 * parameter fired with it ({@link Null} for none). Events are told apart by identity.
 */
public interface Event<T> {
}
