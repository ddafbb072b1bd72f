package com.fr.io.base.events;

import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.io.sync.cluster.ConsistenceEntry;

/**
 * Events of the cache and file sync layers.
 */
public class SyncCacheEvents {

    /**
     * The layers were built or are being rebuilt: fired with whether the build is complete.
     */
    public static final Event<Boolean> BUILD_COMPLETED = new BaseEvent<Boolean>();

    /**
     * A node answered a consistency check of one resource.
     */
    public static final Event<ConsistenceEntry> CONSISTENCE_CHECKED = new BaseEvent<ConsistenceEntry>();

    private SyncCacheEvents() {
    }
}
