/*
 * Builds Redis-backed distributed maps, lists, queues, locks, semaphores and limiters, and each
 * one receives this client and its current store pool. init stores the config, picks the pool, and
 * starts a single-thread executor, a hashed wheel timer and a background subscription on the lock
 * channel. envChange runs init again and re-subscribes recorded subscribers. destroy stops the
 * timer, ends the lock subscription and its executor, then detaches recorded subscribers. The
 * client also exposes Lua scripts, the pool, timeout scheduling and the lock channel to the
 * objects it builds.
 */
package com.fr.collections.cluster.client;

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
import com.fr.collections.cluster.pubsub.HierarchicalChannel;
import com.fr.collections.cluster.pubsub.HierarchicalPubSub;
import com.fr.collections.cluster.pubsub.hub.FinePubSubHub;
import com.fr.collections.cluster.pubsub.hub.StorePubSubHub;
import com.fr.collections.cluster.pubsub.recoder.FineSubscriberRecorder;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.collections.cluster.redis.RedisAtomicInteger;
import com.fr.collections.cluster.redis.RedisAtomicLong;
import com.fr.collections.cluster.redis.RedisBoundedBlockingQueue;
import com.fr.collections.cluster.redis.RedisCacheMap;
import com.fr.collections.cluster.redis.RedisList;
import com.fr.collections.cluster.redis.RedisMap;
import com.fr.collections.cluster.redis.RedisPermitExpirableSemaphore;
import com.fr.collections.cluster.redis.RedisQueue;
import com.fr.collections.cluster.redis.RedisRateLimiter;
import com.fr.collections.cluster.redis.RedisSemaphore;
import com.fr.collections.cluster.redis.RedisSet;
import com.fr.collections.cluster.redis.RedisTokenLimiter;
import com.fr.collections.cluster.redis.lock.RedisLock;
import com.fr.collections.cluster.redis.lock.RedisMultiLock;
import com.fr.collections.cluster.redis.lock.RedisReadWriteLock;
import com.fr.collections.cluster.redis.lock.RedisRecursiveReadWriteLock;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.collections.config.redis.RedisScriptBeanReader;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class StoreCollectionsClient implements FineCollectionClient {
    /**
     * Number of buckets in the wheel. With a 1500 ms tick, one full turn spans 1024 × 1500 ms,
     * about 25.6 minutes, and longer delays wait extra rotations.
     */
    private static final int TICKS_PER_WHEEL = 1024;

    /**
     * Seconds that destroyExecutorService waits for the lock subscription task before the wait
     * fails and is logged.
     */
    private static final long MAX_WAIT_SUB = 30;
    /**
     * Appended to the config key prefix to form the lock channel name, so the prefix "fr" gives
     * "fr_redis_lock_channel".
     */
    private static final String CHANNEL_NAME_SUFFIX = "_redis_lock_channel";

    /**
     * Set only through init. The no-argument constructor leaves this field and pool null until
     * setConfig or envChange runs.
     */
    private RedisCollectionConfig config;
    private FineStorePool pool;
    private HashedWheelTimer timer;
    private ScheduledExecutorService executorService;
    /**
     * Future of the single subscription task; destroyExecutorService reads it to wait for the task
     * to end.
     */
    private ScheduledFuture<Boolean> scheduledFuture;
    /**
     * Connection the subscription task holds while listening. It is assigned on the executor
     * thread and closed when subscribe returns or fails.
     */
    FineStore resource = null;
    /**
     * Current lock subscription. stopLockPubSub unsubscribes it and clears the field, so a second
     * stop does nothing.
     */
    private HierarchicalPubSub sub;

    private HierarchicalChannel lockChannel;


    public StoreCollectionsClient(RedisCollectionConfig config) {
        this.init(config);
    }

    /**
     * Leaves every field unset, so setConfig or envChange must run before any factory uses the
     * pool.
     */
    public StoreCollectionsClient() {
    }

    @Override
    public FinePubSubHub getPubSubHub() {
        // Creates a new hub on each call over the current pool, so this client keeps no hub state.
        return new StorePubSubHub(this.pool);
    }

    @Override
    public FineAtomicInteger getAtomicInteger(String name) {
        return new RedisAtomicInteger(name, this, this.pool);
    }

    @Override
    public FineAtomicLong getAtomicLong(String name) {
        return new RedisAtomicLong(name, this, this.pool);
    }

    @Override
    public <K,V> FineMap<K,V> getMap(String name) {
        // Only the map and the cache map also receive the config; the other factories pass just
        // name, client and pool.
        return new RedisMap<K, V>(name, this, this.config, this.pool);
    }

    @Override
    public synchronized <K,V> FineCacheMap<K,V> getCacheMap(String name) {
        return new RedisCacheMap<K, V>(name, this,  this.config, this.pool);
    }

    @Override
    public  <V> FineList<V> getList(String name) {
        return new RedisList<V>(name, this,  this.pool);
    }

    @Override
    public  <V> FineSet<V> getSet(String name) {
        return new RedisSet<V>(name, this,  this.pool);
    }

    @Override
    public <V> FineQueue<V> getQueue(String name) {
        return new RedisQueue<V>(name, this,  this.pool);
    }

    @Override
    public synchronized FineRateLimiter getRateLimiter(String name) {
        return new RedisRateLimiter(name, this, this.pool);
    }

    @Override
    public FineTokenLimiter getTokenLimiter(String name, @Nullable FineTokenLimiterConfig config) {
        return new RedisTokenLimiter(name, this, this.pool, config);
    }

    @Override
    public  FineLock getLock(String name) {
        return new RedisLock(name, this, this.pool);
    }

    @Override
    public FineReadWriteLock getReadWriteLock(String name) {
        return new RedisReadWriteLock(name, this, this.pool);
    }

    @Override
    public  FineMultiLock getMultiLock(String name, List<FineLock> locks) {
        // Combines the given locks into one; neither this client nor the pool is passed to it.
        return new RedisMultiLock(locks);
    }

    @Override
    public  FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... keys) {
        // Only a null array is rejected. An empty array passes and yields the lock name "".
        if(keys == null) {
            throw new InvalidParameterException("[StateService] Collection table name Invalid");
        }
        // For example, the keys "a" and "b" give the name "/a/b".
        String lockName = nameFromPath(keys);
        return new RedisRecursiveReadWriteLock(lockName, this, this.pool);
    }

    @Override
    public FineSemaphore getSemaphore(String name) {
        return new RedisSemaphore(name, this, this.pool);
    }

    @Override
    public FinePermitExpirableSemaphore getPermitExpirableSemaphore(String name) {
        return new RedisPermitExpirableSemaphore(name, this, this.pool);
    }

    @Override
    public  <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String name, int size) {
        return new RedisBoundedBlockingQueue<V>(name, this, this.pool, size);
    }

    @Override
    public  void envChange(CollectionsConfig config) {
        // The cast throws ClassCastException for any other config class. init replaces config,
        // pool, executor, timer and lock subscription with new ones, and resumePubSub then
        // re-subscribes on the new pool.
        this.init((RedisCollectionConfig) config);
        resumePubSub();
    }

    private  void resumePubSub() {
        // Maps each recorded subscriber to its channel names; each subscriber is subscribed again
        // to all of them in one call, on a fresh hub.
        Map<FineSubscriber, Set<String>> subscribers = FineSubscriberRecorder.getAll();
        if (subscribers == null) {
            return;
        }
        for (FineSubscriber subscriber : subscribers.keySet()) {
            this.getPubSubHub().subscribe(subscriber, subscribers.get(subscriber).toArray(new String[0]));
        }
    }


    @Override
    public boolean accept(CollectionsConfig config) {
        // The cast relies on every config of type "redis" being a RedisCollectionConfig; an
        // enabled flag is still required.
        if ("redis".equals(config.getType())) {
            RedisCollectionConfig redisConfig = (RedisCollectionConfig) config;
            return redisConfig.isRedisEnable();
        }
        return false;
    }

    @Override
    public  RedisCollectionConfig getConfig() {
        return config;
    }

    @Override
    public void destroy() {
        // The timer stops first so no new timeouts run. The lock subscription and its executor end
        // next, and recorded subscribers unsubscribe last.
        this.destroyTimer();
        this.destroyExecutorService();
        this.destroyPubSub();
    }

    private void destroyPubSub() {
            for (FineSubscriber subscriber : FineSubscriberRecorder.getAll().keySet()) {
                subscriber.unsubscribeWhenSwitch();
            }
    }

    @Override
    public  FineCollectionClient autoLeaseTime(long leaseTime, TimeUnit unit) {
        // Writes into the shared config, so 30 SECONDS becomes a 30000 ms lock watchdog timeout;
        // returns this for chaining.
        getConfig().setLockWatchdogTimeout(unit.toMillis(leaseTime));
        return this;
    }

    private  void destroyExecutorService() {
        // Unsubscribing first lets the blocking subscribe inside the task return, so the future
        // below can complete.
        this.stopLockPubSub();
        if (executorService == null || scheduledFuture == null) {
            return;
        }
        try {
            // The task always returns true, so shutdown follows once it finishes. If it runs past
            // MAX_WAIT_SUB seconds, get throws, the error is logged and both fields stay set.
            if (scheduledFuture.get(MAX_WAIT_SUB, TimeUnit.SECONDS)) {
                if (!executorService.isShutdown()) {
                    executorService.shutdown();
                }
            }
            executorService = null;
            scheduledFuture = null;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
    }

    private void destroyTimer() {
        FineLoggerFactory.getLogger().info("[StateService] Start destroy redis collections timer");
        if (timer != null) {
            // stop returns the timeouts that have not run yet; each is cancelled, and a failure on
            // one is logged without skipping the rest.
            Set<Timeout> timeouts = timer.stop();
            if (timeouts != null) {
                for (Timeout timeout : timeouts) {
                    try {
                        timeout.cancel();
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e,"[StateService] Cancel timeout ", timeout );
                    }
                }
            }
        }
        FineLoggerFactory.getLogger().info("[StateService] End destroy redis collections timer");
    }

    private void stopLockPubSub() {
        if(sub != null) {
            // Builds the channel name the same way initLockPubSub does.
            sub.unsubscribe(config.getKeyPrefix() + CHANNEL_NAME_SUFFIX);
            sub = null;
        }
    }

    public void setConfig(RedisCollectionConfig config) {
        this.init(config);
    }

    /**
     * 配置初始化
     * @param config
     */
    private void init(RedisCollectionConfig config) {
        this.config = config;
        // Falls back to the shared FineStorePool.getPool() when the config carries no pool.
        this.pool = this.config.getPool();
        if(pool == null) {
            pool = FineStorePool.getPool();
        }
        // Single daemon thread. It must exist before initLockPubSub schedules on it, and config
        // must be set first because initTimer reads it.
        executorService = new ScheduledThreadPoolExecutor(1,
                new BasicThreadFactory.Builder().namingPattern("StoreCollectionsClient-pool-%d").daemon(true).build());
        initTimer();
        this.initLockPubSub();
    }

    private void initTimer() {
        // The tick is the smaller of retry interval and timeout in ms, so 1500 and 3000 give 1500
        // ms ticks. The final false turns Netty leak detection off.
        int tickDuration = Math.min(config.getRetryInterval(), config.getTimeout());
        timer = new HashedWheelTimer(
                new BasicThreadFactory.Builder().namingPattern("StoreCollectionsClient-time-%d").daemon(true).build(),
                tickDuration, TimeUnit.MILLISECONDS, TICKS_PER_WHEEL, false);
    }

    private void initLockPubSub() {
        final String channelName = config.getKeyPrefix() + CHANNEL_NAME_SUFFIX;
        // The same channel object is returned by getLockChannel and is handed to the subscription.
        lockChannel = new HierarchicalChannel(channelName);
        // The task subscribes this one even when a stop has already cleared the field, so a stop
        // that came first unsubscribes it as soon as it stands.
        final HierarchicalPubSub lockPubSub = sub = new HierarchicalPubSub(channelName, lockChannel);
        // A delay of 0 runs the subscription at once on the executor's only thread, which it
        // occupies until unsubscribed.
        scheduledFuture = executorService.schedule(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                FineLoggerFactory.getLogger().info("[StateService] Subscribe redis channel {}",channelName);
                try {
                    //存在单连接独占阻塞、监听消息的情况，故此处需要自己创建链接，使用完后自行关闭
                    resource = getPool().getResource();
                    // Blocks on this connection until the channel is unsubscribed.
                    resource.subscribe(lockPubSub, channelName);
                    FineLoggerFactory.getLogger().info("[StateService] Subscribe finish redis channel {}",channelName);
                } catch (Exception ignore) {
                    FineLoggerFactory.getLogger().error(ignore,ignore.getMessage());
                }finally {
                    //无论是正常退出还是抛了异常，都需要释放连接
                    if (resource != null) {
                        resource.close();
                    }
                }
                // Returning true lets destroyExecutorService shut the executor whether or not
                // subscribing succeeded.
                return true;
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Each segment is prefixed with "/", so an empty array gives "".
     */
    private String nameFromPath(String... args){
        StringBuilder sb = new StringBuilder();
        for(String path:args){
            sb.append("/").append(path);
        }
        return sb.toString();
    }

    /**
     * 通过名称，获取脚本内容
     */
    public String getScriptById(String scriptName) {
        // Delegates the lookup to RedisScriptBeanReader.
        return RedisScriptBeanReader.getScriptById(scriptName);
    }

    /**
     * 通过名称，获取脚本内容
     */
    public String getScriptById(String scriptName, String luaScript) {
        // This form passes the Lua text along with the name.
        return RedisScriptBeanReader.getScriptById(scriptName, luaScript);
    }

    public FineStorePool getPool() {
        return this.pool;
    }

    /**
     * After destroy stops the timer, newTimeout throws IllegalStateException, and the caller gets
     * dummyTimeout instead of an exception.
     */
    public Timeout newTimeout(TimerTask task, long delay, TimeUnit unit) {
        try {
            return timer.newTimeout(task, delay, unit);
        } catch (IllegalStateException ignore) {
            return dummyTimeout;
        }
    }

    public HierarchicalChannel getLockChannel() {
        return lockChannel;
    }

    /**
     * Returned for tasks that could not be scheduled: it is never expired or cancelled, cancel
     * returns false and does nothing, and timer and task are null.
     */
    private final Timeout dummyTimeout = new Timeout() {
        @Override
        public Timer timer() {
            return null;
        }

        @Override
        public TimerTask task() {
            return null;
        }

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean cancel() {
            return false;
        }
    };

}
