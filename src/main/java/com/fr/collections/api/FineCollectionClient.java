package com.fr.collections.api;

import com.fr.collections.cluster.pubsub.hub.FinePubSubHub;
import com.fr.collections.config.CollectionsConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * 对外提供诸如，集合对象，Map对象，分布式锁，MQ队列
 */
public interface FineCollectionClient {
    /**
     * 名字的分隔符
     */
    String NAME_DELIMITER = "|";

    /**
     * @return FinePubSubHub
     */
    @CollectionObject
    FinePubSubHub getPubSubHub();

    /**
     * @param name name
     * @return FineAtomicInteger
     */
    @CollectionObject
    FineAtomicInteger getAtomicInteger(String name);

    /**
     * @param name name
     * @return FineAtomicLong
     */
    @CollectionObject
    FineAtomicLong getAtomicLong(String name);

    /**
     * @param name name
     * @param <K>  K
     * @param <V>  V
     * @return FineMap
     */
    @CollectionObject
    <K, V> FineMap<K, V> getMap(String name);

    /**
     * FineCacheMap
     *
     * @param name name
     * @param <K>  K
     * @param <V>  V
     * @return FineCacheMap
     */
    @CollectionObject
    <K, V> FineCacheMap<K, V> getCacheMap(String name);

    /**
     * FineList
     *
     * @param name name
     * @param <V>  V
     * @return FineList
     */
    @CollectionObject
    <V> FineList<V> getList(String name);

    /**
     * FineSet
     *
     * @param name name
     * @param <V>  V
     * @return FineSet
     */
    @CollectionObject
    <V> FineSet<V> getSet(String name);

    /**
     * FineQueue
     *
     * @param name name
     * @param <V>  V
     * @return FineQueue
     */
    @CollectionObject
    <V> FineQueue<V> getQueue(String name);

    /**
     * @param name name
     * @return FineRateLimiter
     */
    @CollectionObject
    FineRateLimiter getRateLimiter(String name);


    /**
     * @param name   name
     * @param config config
     * @return FineTokenLimiter
     */
    @CollectionObject
    FineTokenLimiter getTokenLimiter(String name, @Nullable FineTokenLimiterConfig config);


    /**
     * @param name name
     * @return FineLock
     */
    @CollectionObject
    @Deprecated
    FineLock getLock(String name);

    /**
     * @param name1 name1
     * @param name2 name2
     * @return FineLock
     */
    default FineLock getLock(String name1, String name2) {
        // Joins the two names with "|", so ("a", "b|c") and ("a|b", "c") resolve to the same lock.
        return getLock(name1 + NAME_DELIMITER + name2);
    }

    /**
     * @param name name
     * @return FineReadWriteLock
     */
    @CollectionObject
    @Deprecated
    FineReadWriteLock getReadWriteLock(String name);

    /**
     * @param name1 name1
     * @param name2 name2
     * @return FineReadWriteLock
     */
    default FineReadWriteLock getReadWriteLock(String name1, String name2) {
        // Uses the same "|" join as getLock, so distinct name pairs can collide whenever a part
        // contains the delimiter.
        return getReadWriteLock(name1 + NAME_DELIMITER + name2);
    }


    /**
     * @param name  name
     * @param locks locks
     * @return {@link FineMultiLock}
     */
    @CollectionObject
    @Deprecated
    FineMultiLock getMultiLock(String name, List<FineLock> locks);

    /**
     * @param name  name1
     * @param name2 name2
     * @param locks locks
     * @return FineMultiLock
     */
    default FineMultiLock getMultiLock(String name, String name2, List<FineLock> locks) {
        // The combined name follows the same "|" rule; the list of locks is passed through
        // unchanged.
        return getMultiLock(name + NAME_DELIMITER + name2, locks);
    }

    /**
     * 可重入可升级锁
     *
     * @param names list
     * @return FineRecursiveReadWriteLock
     */
    @CollectionObject
    FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... names);


    /**
     * FineSemaphore(允许多线程并发访问的锁)
     *
     * @param name name
     * @return FineSemaphore
     */
    @CollectionObject
    FineSemaphore getSemaphore(String name);

    /**
     * FineSemaphore(允许多线程并发访问的锁, 可自动过期)
     *
     * @param name name
     * @return FinePermitExpirableSemaphore
     */
    @CollectionObject
    FinePermitExpirableSemaphore getPermitExpirableSemaphore(String name);

    /**
     * 阻塞队列
     *
     * @param name          name
     * @param queueCapacity 队列容量
     * @param <V>           元素类型
     * @return FineBoundedBlockingQueue
     */
    @CollectionObject
    <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String name, int queueCapacity);

    /**
     * 环境变化通知
     *
     * @param collectionsConfig collectionsConfig
     */
    void envChange(CollectionsConfig collectionsConfig);

    /**
     * 是否接收改变
     *
     * @param collectionsConfig collectionsConfig
     * @return boolean
     */
    boolean accept(CollectionsConfig collectionsConfig);

    /**
     * 获取集合配置
     *
     * @return config
     */
    CollectionsConfig getConfig();

    /**
     * 销毁客户端，调用之后，客户端不可用，只能重新设置新的客户端
     */
    void destroy();

    /**
     * 自动延长过期时间
     *
     * @param time objects with TTL would expire in `time` after now.
     * @param unit time unit
     */
    FineCollectionClient autoLeaseTime(long time, TimeUnit unit);
}
