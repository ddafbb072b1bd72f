package com.fr.store.impl;

import com.fr.serialization.Serializer;
import com.fr.store.CacheKey;
import com.fr.store.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store of one node, in memory. Values are kept as they are (the serializers are not needed).
 * An entry saved with an active time expires when it is not read for that long; each read starts
 * the time again. Expired entries read as null and are dropped when met.
 */
public class StandaloneStore extends AbstractStore {

    private final Map<String, Table> tables = new ConcurrentHashMap<>();

    private static final class Entry {
        private final Object value;
        /**
         * null for an entry that never expires
         */
        private final CacheKey cacheKey;
        private final Set<String> aliases;

        Entry(Object value, long activeTime, String[] aliases) {
            this.value = value;
            this.cacheKey = activeTime > 0L ? new CacheKey(activeTime, System.currentTimeMillis()) : null;
            this.aliases = aliases == null ? Collections.<String>emptySet() : new HashSet<>(java.util.Arrays.asList(aliases));
        }

        boolean isExpired() {
            return cacheKey != null && cacheKey.isExpire();
        }
    }

    /**
     * The entries of one table and its alias index (alias to keys). Guarded by itself.
     */
    private static final class Table {
        private final Map<String, Entry> entries = new HashMap<>();
        private final Map<String, Set<String>> aliasIndex = new HashMap<>();

        synchronized void put(String key, Entry entry) {
            remove(key);
            entries.put(key, entry);
            for (String alias : entry.aliases) {
                aliasIndex.computeIfAbsent(alias, a -> new HashSet<>()).add(key);
            }
        }

        synchronized Entry remove(String key) {
            Entry old = entries.remove(key);
            if (old != null) {
                for (String alias : old.aliases) {
                    Set<String> keys = aliasIndex.get(alias);
                    if (keys != null) {
                        keys.remove(key);
                        if (keys.isEmpty()) {
                            aliasIndex.remove(alias);
                        }
                    }
                }
            }
            return old;
        }

        /**
         * The live entry of the key, its time started again; null when missing or expired.
         */
        synchronized Entry read(String key) {
            Entry entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            if (entry.isExpired()) {
                remove(key);
                return null;
            }
            if (entry.cacheKey != null) {
                entry.cacheKey.update();
            }
            return entry;
        }

        synchronized void removeExpired() {
            Iterator<Map.Entry<String, Entry>> iterator = new ArrayList<>(entries.entrySet()).iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Entry> entry = iterator.next();
                if (entry.getValue().isExpired()) {
                    remove(entry.getKey());
                }
            }
        }

        synchronized Set<String> keysOf(String alias) {
            Set<String> keys = aliasIndex.get(alias);
            return keys == null ? new HashSet<String>() : new HashSet<>(keys);
        }
    }

    private Table table(String tableName) {
        return tables.computeIfAbsent(tableName, t -> new Table());
    }

    private void doSave(String tableName, String keyName, Object value, String[] aliases, long activeTime) {
        Table table = table(tableName);
        table.removeExpired();
        table.put(keyName, new Entry(value, activeTime, aliases));
    }

    @Override
    public void save(String tableName, String keyName, Object value) throws Exception {
        doSave(tableName, keyName, value, null, 0L);
    }

    @Override
    public void save(String tableName, String keyName, Object value, Serializer serializer) throws Exception {
        doSave(tableName, keyName, value, null, 0L);
    }

    @Override
    public void save(String tableName, String keyName, Object value, long activeTime) throws Exception {
        doSave(tableName, keyName, value, null, activeTime);
    }

    @Override
    public void save(String tableName, String keyName, Object value, Serializer serializer, long activeTime) throws Exception {
        doSave(tableName, keyName, value, null, activeTime);
    }

    @Override
    public void save(String tableName, String keyName, Object value, Converter converter) throws Exception {
        save(tableName, keyName, value, converter, 0L);
    }

    @Override
    public void save(String tableName, String keyName, Object value, Converter converter, long activeTime) throws Exception {
        doSave(tableName, keyName, value, converter != null ? converter.createAlias(value) : null, activeTime);
    }

    @Override
    public void delete(String tableName, String keyName) {
        table(tableName).remove(keyName);
    }

    @Override
    public void deleteAlias(String tableName, String alias) {
        Table table = table(tableName);
        for (String key : table.keysOf(alias)) {
            table.remove(key);
        }
    }

    @Override
    public List<Object> getAlias(String tableName, String alias) throws Exception {
        List<Object> result = new ArrayList<>();
        for (String key : groupOfSameAlias(tableName, alias)) {
            Object value = get(tableName, key);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    @Override
    public Object get(String tableName, String keyName) throws Exception {
        Entry entry = table(tableName).read(keyName);
        return entry == null ? null : entry.value;
    }

    @Override
    public Object get(String tableName, String keyName, Serializer serializer) throws Exception {
        return get(tableName, keyName);
    }

    @Override
    public Set<String> groupOfSameAlias(String tableName, String alias) throws Exception {
        Table table = table(tableName);
        table.removeExpired();
        return table.keysOf(alias);
    }

    @Override
    public Set<String> aliasesOfKey(String tableName, String key) throws Exception {
        Entry entry = table(tableName).read(key);
        return entry == null ? new HashSet<String>() : new HashSet<>(entry.aliases);
    }

    @Override
    public void clear(String tableName) {
        tables.remove(tableName);
    }

    @Override
    public Map<String, Object> getAllTableEntries(String tableName) {
        Table table = table(tableName);
        Map<String, Object> result = new HashMap<>();
        synchronized (table) {
            table.removeExpired();
            for (Map.Entry<String, Entry> entry : table.entries.entrySet()) {
                result.put(entry.getKey(), entry.getValue().value);
            }
        }
        return result;
    }

    @Override
    public Set<String> getAllTableKeys(String tableName) {
        return new HashSet<>(getAllTableEntries(tableName).keySet());
    }

    /**
     * Drops every table.
     */
    @Override
    public void restart() {
        tables.clear();
    }

    /**
     * Nothing to connect to.
     */
    @Override
    public void refresh() {
    }
}
