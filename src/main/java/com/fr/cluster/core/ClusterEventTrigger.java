package com.fr.cluster.core;

import com.fr.event.Event;

/**
 * Fires the events of the cluster.
 */
public interface ClusterEventTrigger {

    <T> void fire(Event<T> event, T param);
}
