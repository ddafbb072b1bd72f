package com.fr.stable.db.cache;

import com.fr.stable.db.DBProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Values cached for the session that the current thread holds on a database; they are dropped when
 * that session closes.
 */
public class SessionCache {

    private static final ThreadLocal<Map<DBProvider, Map<Object, Object>>> LOCAL = new ThreadLocal<Map<DBProvider, Map<Object, Object>>>() {
        @Override
        protected Map<DBProvider, Map<Object, Object>> initialValue() {
            return new HashMap<DBProvider, Map<Object, Object>>();
        }
    };

    private SessionCache() {
    }

    /**
     * Drops what the current thread cached for the given database.
     */
    public static void invalidateLocalCache(DBProvider provider) {
        Map<DBProvider, Map<Object, Object>> caches = LOCAL.get();
        caches.remove(provider);
        if (caches.isEmpty()) {
            LOCAL.remove();
        }
    }
}
