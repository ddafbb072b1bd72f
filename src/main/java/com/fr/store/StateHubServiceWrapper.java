/*
 * Delegating StateHubService in which every call goes unchanged to an inner service that
 * setService can replace at any time. StateHubManager gives these wrappers to callers and, on
 * reset, swaps in a freshly built service, so a caller keeps one stable reference while the store
 * and lock underneath change. The wrapper keeps no state beyond the delegate reference. It adds no
 * checks or retries and does not translate exceptions, so each method's result and any thrown
 * Exception come straight from the current delegate.
 */
package com.fr.store;

import com.fr.serialization.Serializer;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateHubServiceWrapper implements StateHubService {
    /**
     * Read anew by every method, so any call made after a swap goes to the new delegate.
     */
    private StateHubService service;

    public StateHubServiceWrapper(StateHubService service) {
        this.service = service;
    }

    /**
     * Nothing is copied from the old delegate; entries stay visible only if the new delegate works
     * over the same store.
     */
    public void setService(StateHubService service) {
        this.service = service;
    }

    @Override
    public <T> void put(String key, T value, Serializer<T> serializer) throws Exception {
        service.put(key, value, serializer);
    }

    @Override
    public <T> T get(String key, Serializer<T> serializer) throws Exception {
        return service.get(key, serializer);
    }

    @Override
    public void put(String key, Object value) throws Exception {
        service.put(key, value);
    }

    @Override
    public <T> void put(String key, T value, Serializer<T> serializer, int expired) throws Exception {
        service.put(key, value, serializer, expired);
    }

    @Override
    public void put(String key, Object value, int expired) throws Exception {
        service.put(key, value, expired);
    }

    @Override
    public void delete(String key) throws Exception {
        service.delete(key);
    }

    @Override
    public void deleteAlias(String key) throws Exception {
        service.deleteAlias(key);
    }

    @Override
    public <T> T get(String key) throws Exception {
        return service.get(key);
    }

    @Override
    public <T, U> void put(String key, T value, Converter<U> converter) throws Exception {
        service.put(key, value, converter);
    }

    @Override
    public <T> void put(String key, T value, String[] aliases) throws Exception {
        service.put(key, value, aliases);
    }

    @Override
    public <T, U> void put(String key, T value, Converter<U> converter, long expired) throws Exception {
        service.put(key, value, converter, expired);
    }

    @Override
    public <T> void putPermanently(String key, T value, Serializer<T> serializer) throws Exception {
        service.putPermanently(key, value, serializer);
    }

    @Override
    public void putPermanently(String key, Object value) throws Exception {
        service.putPermanently(key, value);
    }

    @Override
    public <T, U> void putPermanently(String key, T value, Converter<U> converter) throws Exception {
        service.putPermanently(key, value, converter);
    }

    @Override
    public <T> void putPermanently(String key, T value, String[] aliases) throws Exception {
        service.putPermanently(key, value, aliases);
    }

    @Override
    public List<Object> getAlias(String name) throws Exception {
        return service.getAlias(name);
    }

    /**
     * The boolean passes straight through: false means the delegate refused because the key
     * already exists.
     */
    @Override
    public boolean setIfNotExist(String key, Object value) {
        return service.setIfNotExist(key, value);
    }

    @Override
    public boolean deleteLock(String key) {
        return service.deleteLock(key);
    }

    @Override
    public Set<String> keysOfSameAlias(String alias) throws Exception {
        return service.keysOfSameAlias(alias);
    }

    @Override
    public Set<String> aliasesOfKey(String key) throws Exception {
        return service.aliasesOfKey(key);
    }

    /**
     * Acts only on whatever the current delegate covers; after a swap, this is the new delegate's
     * view of its store.
     */
    @Override
    public void clearAll() {
        service.clearAll();
    }

    @Override
    public Map<String, Object> getAllEntries() {
        return service.getAllEntries();
    }

    @Override
    public Set<String> getAllKeys() {
        return service.getAllKeys();
    }

    /**
     * These configuration setters also forward, so they change only the current delegate; a later
     * setService discards anything set this way.
     */
    @Override
    public void setLock(Lock lock) {
        service.setLock(lock);
    }

    @Override
    public ServiceMonitor getMonitor() {
        return service.getMonitor();
    }

    @Override
    public void setServiceName(String serviceName) {
        service.setServiceName(serviceName);
    }

    @Override
    public void setStorage(Store stateStore) {
        service.setStorage(stateStore);
    }
}
