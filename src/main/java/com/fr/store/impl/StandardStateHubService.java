package com.fr.store.impl;

import com.fr.serialization.Serializer;
import com.fr.store.Converter;
import com.fr.store.Lock;
import com.fr.store.ServiceMonitor;
import com.fr.store.StateHubService;
import com.fr.store.Store;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state hub service on a store and a lock: its entries are the table named after the service,
 * and entries put without an expiry of their own expire after {@link #DEFAULT_EXPIRED}.
 */
public class StandardStateHubService implements StateHubService {

    private String serviceName;

    private Store store;

    private Lock lock;

    @Override
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void setStorage(Store store) {
        this.store = store;
    }

    @Override
    public void setLock(Lock lock) {
        this.lock = lock;
    }

    /**
     * This service keeps no monitor.
     */
    @Override
    public ServiceMonitor getMonitor() {
        return null;
    }

    @Override
    public <T> void put(String key, T value, Serializer<T> serializer) throws Exception {
        store.save(serviceName, key, value, serializer, DEFAULT_EXPIRED);
    }

    @Override
    public <T> T get(String key, Serializer<T> serializer) throws Exception {
        return (T) store.get(serviceName, key, serializer);
    }

    @Override
    public void put(String key, Object value) throws Exception {
        store.save(serviceName, key, value, DEFAULT_EXPIRED);
    }

    @Override
    public <T> void put(String key, T value, Serializer<T> serializer, int expired) throws Exception {
        store.save(serviceName, key, value, serializer, expired);
    }

    @Override
    public void put(String key, Object value, int expired) throws Exception {
        store.save(serviceName, key, value, expired);
    }

    @Override
    public void delete(String key) throws Exception {
        store.delete(serviceName, key);
    }

    @Override
    public void deleteAlias(String key) throws Exception {
        store.deleteAlias(serviceName, key);
    }

    @Override
    public <T> T get(String key) throws Exception {
        return (T) store.get(serviceName, key);
    }

    @Override
    public <T, U> void put(String key, T value, Converter<U> converter) throws Exception {
        store.save(serviceName, key, value, converter, DEFAULT_EXPIRED);
    }

    @Override
    public <T> void put(String key, T value, String[] aliases) throws Exception {
        store.save(serviceName, key, value, aliasesOf(aliases), DEFAULT_EXPIRED);
    }

    @Override
    public <T, U> void put(String key, T value, Converter<U> converter, long expired) throws Exception {
        store.save(serviceName, key, value, converter, expired);
    }

    @Override
    public <T> void putPermanently(String key, T value, Serializer<T> serializer) throws Exception {
        store.save(serviceName, key, value, serializer);
    }

    @Override
    public void putPermanently(String key, Object value) throws Exception {
        store.save(serviceName, key, value);
    }

    @Override
    public <T, U> void putPermanently(String key, T value, Converter<U> converter) throws Exception {
        store.save(serviceName, key, value, converter);
    }

    @Override
    public <T> void putPermanently(String key, T value, String[] aliases) throws Exception {
        store.save(serviceName, key, value, aliasesOf(aliases));
    }

    @Override
    public List<Object> getAlias(String user) throws Exception {
        return store.getAlias(serviceName, user);
    }

    @Override
    public boolean setIfNotExist(String key, Object value) {
        return lock.setIfNotExist(serviceName, key, value);
    }

    @Override
    public boolean deleteLock(String key) {
        return lock.deleteLock(serviceName, key);
    }

    @Override
    public Set<String> keysOfSameAlias(String alias) throws Exception {
        return store.groupOfSameAlias(serviceName, alias);
    }

    @Override
    public Set<String> aliasesOfKey(String key) throws Exception {
        return store.aliasesOfKey(serviceName, key);
    }

    @Override
    public void clearAll() {
        store.clear(serviceName);
    }

    @Override
    public Map<String, Object> getAllEntries() {
        return store.getAllTableEntries(serviceName);
    }

    @Override
    public Set<String> getAllKeys() {
        return store.getAllTableKeys(serviceName);
    }

    private static Converter<Object> aliasesOf(final String[] aliases) {
        return new Converter<Object>() {
            @Override
            public String[] createAlias(Object value) {
                return aliases;
            }
        };
    }
}
