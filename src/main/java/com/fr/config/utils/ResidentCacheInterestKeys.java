package com.fr.config.utils;

import com.fr.config.holder.ResidentCacheEvent;
import com.fr.transaction.SyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The name spaces of the configurations whose stored settings are held in memory (the resident
 * cache), and the changes to them waiting for the end of a transaction.
 */
public final class ResidentCacheInterestKeys {

    private static final String EVENTS = "ResidentCache_Events";

    private static final Set<String> KEYS = ConcurrentHashMap.newKeySet();

    private ResidentCacheInterestKeys() {
    }

    public static void addInterestKey(String key) {
        KEYS.add(key);
    }

    public static void removeInterestKey(String key) {
        KEYS.remove(key);
    }

    public static boolean isInterested(String key) {
        return KEYS.contains(key);
    }

    public static void clear() {
        KEYS.clear();
    }

    /**
     * @return an event for the setting's id, keyed by its name space (the id up to the first
     *         dot), or null when that name space is not resident
     */
    public static ResidentCacheEvent truncateMessage(String id) {
        if (id == null) {
            return null;
        }
        int dot = id.indexOf('.');
        String key = dot < 0 ? id : id.substring(0, dot);
        return KEYS.contains(key) ? new ResidentCacheEvent(key, id) : null;
    }

    /**
     * Inside a transaction the event waits for its end ({@link #getEvents()}); outside, the
     * setting was written straight away, so the resident copy of its name space is dropped and
     * read again when next used.
     */
    @SuppressWarnings("unchecked")
    public static void addPutEvent(ResidentCacheEvent event) {
        if (!SyncUtils.getStatus()) {
            KEYS.remove(event.getKey());
            return;
        }
        List<ResidentCacheEvent> events = (List<ResidentCacheEvent>) SyncManager.getResource(EVENTS);
        if (events == null) {
            events = new ArrayList<ResidentCacheEvent>();
            SyncManager.bindResource(EVENTS, events);
        }
        events.add(event);
    }

    /**
     * @return the events queued in the transaction of this thread
     */
    @SuppressWarnings("unchecked")
    public static List<ResidentCacheEvent> getEvents() {
        List<ResidentCacheEvent> events = (List<ResidentCacheEvent>) SyncManager.getResource(EVENTS);
        return events == null ? Collections.<ResidentCacheEvent>emptyList() : events;
    }
}
