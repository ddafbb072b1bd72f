/*
 * Two lock events, losing and obtaining, carrying a Null payload.
 */
package com.fr.collections.api;

import com.fr.event.Event;
import com.fr.event.Null;

public enum FineLockEvent implements Event<Null> {
    LOSE_LOCK,
    OBTAIN_LOCK
}
