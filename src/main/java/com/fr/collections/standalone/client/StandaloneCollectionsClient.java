/*
 * Supplies in-process versions of every collection, lock, limiter and semaphore the client
 * interface asks for, and is chosen by accept when the config type is "standalone". Each factory
 * method builds a new object on every call, and only the map, cache map, rate limiter, token
 * limiter and recursive lock receive the requested name. The one pub/sub hub lives for the life of
 * this client. envChange stores the config and then re-subscribes every subscriber recorded in
 * FineSubscriberRecorder to its recorded topics. destroy asks each recorded subscriber to
 * unsubscribe.
 */
package com.fr.collections.standalone.client;

import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.api.FineCacheMap;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineList;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FineMultiLock;
import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.api.FineQueue;
import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.api.FineSet;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.cluster.pubsub.hub.FinePubSubHub;
import com.fr.collections.cluster.pubsub.hub.StandalonePubSubHub;
import com.fr.collections.cluster.pubsub.recoder.FineSubscriberRecorder;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.StandaloneAtomicInteger;
import com.fr.collections.standalone.StandaloneAtomicLong;
import com.fr.collections.standalone.StandaloneBoundedBlockingQueue;
import com.fr.collections.standalone.StandaloneList;
import com.fr.collections.standalone.StandaloneMultiLock;
import com.fr.collections.standalone.StandalonePermitExpirebleSemaphore;
import com.fr.collections.standalone.StandaloneQueue;
import com.fr.collections.standalone.StandaloneRateLimiter;
import com.fr.collections.standalone.StandaloneRecursiveReadWriteLock;
import com.fr.collections.standalone.StandaloneSemaphore;
import com.fr.collections.standalone.StandaloneSet;
import com.fr.collections.standalone.StandaloneTokenLimiter;
import com.fr.collections.standalone.lock.StandaloneLock;
import com.fr.collections.standalone.lock.StandaloneReadWriteLock;
import com.fr.collections.standalone.map.StandaloneCacheMap;
import com.fr.collections.standalone.map.StandaloneMap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class StandaloneCollectionsClient implements FineCollectionClient {


    /**
     * Stays null until envChange runs, so getConfig returns null before then.
     */
    private CollectionsConfig config;

    /**
     * One hub per client instance; resumePubSub reaches it through getPubSubHub, so
     * re-subscriptions land on this same hub.
     */
    FinePubSubHub standalonePubSubHub = new StandalonePubSubHub();

    @Override
    public FinePubSubHub getPubSubHub() {
        return standalonePubSubHub;
    }

    @Override
    public FineAtomicInteger getAtomicInteger(String name) {
        // The name is ignored and a new counter is built each time, so two callers asking for the
        // same name get separate counters.
        return new StandaloneAtomicInteger();
    }

    @Override
    public FineAtomicLong getAtomicLong(String name) {
        return new StandaloneAtomicLong();
    }

    @Override
    public <K, V> FineMap<K, V> getMap(String name) {
        return new StandaloneMap<>(name);
    }

    @Override
    public <K, V> FineCacheMap<K, V> getCacheMap(String name) {
        return new StandaloneCacheMap<>(name);
    }

    @Override
    public <V> FineList<V> getList(String name) {
        return new StandaloneList<>();
    }

    @Override
    public <V> FineSet<V> getSet(String name) {
        return new StandaloneSet<>();
    }

    @Override
    public synchronized <V> FineQueue<V> getQueue(String name) {
        return new StandaloneQueue<>();
    }

    @Override
    public synchronized FineRateLimiter getRateLimiter(String name) {
        return new StandaloneRateLimiter(name);
    }

    @Override
    public FineTokenLimiter getTokenLimiter(String name, @Nullable FineTokenLimiterConfig config) {
        // The config is forwarded as given and may be null, per the parameter annotation.
        return new StandaloneTokenLimiter(name, config);
    }

    @Override
    public FineLock getLock(String name) {
        return new StandaloneLock();
    }

    @Override
    public FineReadWriteLock getReadWriteLock(String name) {
        return new StandaloneReadWriteLock();
    }

    @Override
    public FineMultiLock getMultiLock(String name, List<FineLock> locks) {
        // The name is unused; the multi lock is built solely from the supplied locks.
        return new StandaloneMultiLock(locks);
    }

    @Override
    public FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... paths) {
        // Joins the path parts into one name, e.g. ("a", "b") becomes "/a/b".
        String name = nameFromPath(paths);
        return new StandaloneRecursiveReadWriteLock(name);
    }

    @Override
    public FineSemaphore getSemaphore(String name) {
        // The name is ignored and the constant 0 is passed whatever name is asked for.
        return new StandaloneSemaphore(0);
    }

    /**
     * Each call creates a semaphore with zero permits, like getSemaphore (it answered null before,
     * so the first use failed).
     */
    @Override
    public FinePermitExpirableSemaphore getPermitExpirableSemaphore(String name) {
        return new StandalonePermitExpirebleSemaphore(0);
    }

    @Override
    public <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String name, int capacity) {
        // The capacity is passed straight through; no check is made here.
        return new StandaloneBoundedBlockingQueue<>(capacity);
    }

    @Override
    public void envChange(CollectionsConfig config) {
        // The config is stored before subscriptions are restored, so it is already set while
        // re-subscribing runs.
        this.config = config;
        resumePubSub();
    }

    private void resumePubSub() {
        // Maps each recorded subscriber to its set of topic names; each set is turned into an
        // array so the subscriber is re-subscribed to all its topics in one call.
        Map<FineSubscriber, Set<String>> all = FineSubscriberRecorder.getAll();
        for (FineSubscriber subscriber : all.keySet()) {
            getPubSubHub().subscribe(subscriber, all.get(subscriber).toArray(new String[0]));
        }
    }

    @Override
    public boolean accept(CollectionsConfig cfg) {
        // The constant comes first so a null type yields false instead of throwing; cfg itself
        // must not be null.
        return "standalone".equals(cfg.getType());
    }

    @Override
    public CollectionsConfig getConfig() {
        return config;
    }

    @Override
    public void destroy() {
        destroyPubSub();
    }

    private void destroyPubSub() {
        Map<FineSubscriber, Set<String>> all = FineSubscriberRecorder.getAll();
        for (FineSubscriber subscriber : all.keySet()) {
            subscriber.unsubscribeWhenSwitch();
        }
    }

    @Override
    public FineCollectionClient autoLeaseTime(long leaseTime, TimeUnit unit) {
        return this;
    }

    /**
     * Each part is prefixed with "/", so no arguments give "" and a single "x" gives "/x".
     */
    private String nameFromPath(String... paths) {
        StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            builder.append("/").append(path);
        }
        return builder.toString();
    }

}
