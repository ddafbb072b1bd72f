package com.fr.ehcache.cluster.peer;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.distribution.CacheManagerPeerProvider;
import net.sf.ehcache.distribution.CacheReplicator;

import java.io.Serializable;

/**
 * Sends the changes of a cache through the JGroups peer provider of its manager.
 */
public class JGroupsCacheReplicator implements CacheReplicator {

    private final boolean replicatePuts;
    private final boolean replicateUpdates;
    private final boolean replicateUpdatesViaCopy;
    private final boolean replicateRemovals;
    private volatile boolean alive = true;

    JGroupsCacheReplicator(boolean replicatePuts, boolean replicateUpdates, boolean replicateUpdatesViaCopy, boolean replicateRemovals) {
        this.replicatePuts = replicatePuts;
        this.replicateUpdates = replicateUpdates;
        this.replicateUpdatesViaCopy = replicateUpdatesViaCopy;
        this.replicateRemovals = replicateRemovals;
    }

    private void send(Ehcache cache, int type, Serializable key, Element element) {
        if (!alive || cache.getCacheManager() == null) {
            return;
        }
        CacheManagerPeerProvider provider = cache.getCacheManager().getCacheManagerPeerProvider(JGroupsCacheManagerPeerProvider.SCHEME);
        if (provider instanceof JGroupsCacheManagerPeerProvider) {
            ((JGroupsCacheManagerPeerProvider) provider).send(type, cache.getName(), key, element);
        }
    }

    @Override
    public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
        if (replicatePuts && element.isSerializable()) {
            send(cache, JGroupsCacheManagerPeerProvider.Change.PUT, null, element);
        }
    }

    @Override
    public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
        if (!replicateUpdates) {
            return;
        }
        if (replicateUpdatesViaCopy && element.isSerializable()) {
            send(cache, JGroupsCacheManagerPeerProvider.Change.PUT, null, element);
        } else if (element.isKeySerializable()) {
            send(cache, JGroupsCacheManagerPeerProvider.Change.REMOVE, (Serializable) element.getObjectKey(), null);
        }
    }

    @Override
    public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
        if (replicateRemovals && element.isKeySerializable()) {
            send(cache, JGroupsCacheManagerPeerProvider.Change.REMOVE, (Serializable) element.getObjectKey(), null);
        }
    }

    @Override
    public void notifyRemoveAll(Ehcache cache) {
        if (replicateRemovals) {
            send(cache, JGroupsCacheManagerPeerProvider.Change.REMOVE_ALL, null, null);
        }
    }

    @Override
    public void notifyElementExpired(Ehcache cache, Element element) {
    }

    @Override
    public void notifyElementEvicted(Ehcache cache, Element element) {
    }

    @Override
    public boolean isReplicateUpdatesViaCopy() {
        return replicateUpdatesViaCopy;
    }

    @Override
    public boolean notAlive() {
        return !alive;
    }

    @Override
    public boolean alive() {
        return alive;
    }

    @Override
    public void dispose() {
        alive = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
