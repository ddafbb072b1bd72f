package com.fr.event;

/**
 * A plain event object, for events kept in constants rather than enums.
 */
public class BaseEvent<T> implements Event<T> {
}
