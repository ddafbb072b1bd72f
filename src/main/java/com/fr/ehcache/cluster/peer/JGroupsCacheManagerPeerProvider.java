package com.fr.ehcache.cluster.peer;

import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.log.FineLoggerFactory;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.distribution.CacheManagerPeerProvider;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.util.Util;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Sends the changes of the caches of a manager to the managers of the same name on the other
 * nodes, and applies theirs here without sending them on.
 */
public class JGroupsCacheManagerPeerProvider extends ReceiverAdapter implements CacheManagerPeerProvider {

    static final String SCHEME = "JGroups";

    private final CacheManager cacheManager;
    private final ProtocolStackType stackType;
    private volatile JChannel channel;

    JGroupsCacheManagerPeerProvider(CacheManager cacheManager, ProtocolStackType stackType) {
        this.cacheManager = cacheManager;
        this.stackType = stackType;
    }

    @Override
    public void init() {
        try {
            JChannel created = JChannelFactory.build(stackType);
            created.setReceiver(this);
            created.connect(cacheManager.getName());
            channel = created;
        } catch (Exception e) {
            throw new CacheException("Cache replication channel of " + cacheManager.getName() + " failed to start", e);
        }
    }

    /**
     * Sends a change of the cache to the other nodes.
     */
    void send(int type, String cacheName, Serializable key, Element element) {
        JChannel current = channel;
        if (current == null) {
            return;
        }
        try {
            current.send(new Message(null, current.getAddress(), Util.objectToByteBuffer(new Change(type, cacheName, key, element))));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "Replicating cache {} failed: {}", cacheName, e.getMessage());
        }
    }

    @Override
    public void receive(Message msg) {
        JChannel current = channel;
        if (current == null || current.getAddress().equals(msg.getSrc())) {
            return;
        }
        Object object = msg.getObject();
        if (!(object instanceof Change)) {
            return;
        }
        Change change = (Change) object;
        Ehcache cache = cacheManager.getEhcache(change.cacheName);
        if (cache == null) {
            return;
        }
        switch (change.type) {
            case Change.PUT:
                cache.put(change.element, true);
                break;
            case Change.REMOVE:
                cache.remove(change.key, true);
                break;
            case Change.REMOVE_ALL:
                cache.removeAll(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void registerPeer(String rmiUrl) {
    }

    @Override
    public void unregisterPeer(String rmiUrl) {
    }

    @Override
    public List listRemoteCachePeers(Ehcache cache) throws CacheException {
        return Collections.emptyList();
    }

    @Override
    public void dispose() throws CacheException {
        JChannel current = channel;
        channel = null;
        if (current != null) {
            current.close();
        }
    }

    @Override
    public long getTimeForClusterToForm() {
        return 0;
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    /**
     * One change of a cache, as sent to the other nodes.
     */
    static class Change implements Serializable {

        private static final long serialVersionUID = -2285624915386749531L;

        static final int PUT = 0;
        static final int REMOVE = 1;
        static final int REMOVE_ALL = 2;

        final int type;
        final String cacheName;
        final Serializable key;
        final Element element;

        Change(int type, String cacheName, Serializable key, Element element) {
            this.type = type;
            this.cacheName = cacheName;
            this.key = key;
            this.element = element;
        }
    }
}
