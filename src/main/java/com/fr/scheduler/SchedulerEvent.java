package com.fr.scheduler;

import com.fr.event.Event;
import com.fr.event.Null;

/**
 * Fired by the scheduler activator: START once the scheduler runs, STOP before it is shut down.
 */
public enum SchedulerEvent implements Event<Null> {
    START,
    STOP
}
