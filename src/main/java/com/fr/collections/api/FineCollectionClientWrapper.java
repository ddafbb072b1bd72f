/*
 * Hands out named distributed collections, locks, limiters and a pub/sub hub. Each one is wrapped
 * and cached per name in its own concurrent map, while the actual calls go to a replaceable real
 * client. On envChange the real client switches environment first, and then cached wrappers are
 * given fresh objects. The cache maps are found by reflection, and one pool task per non-empty map
 * picks the annotated factory method on FineCollectionClient that returns the wrapper's interface
 * type. That task re-invokes the method with each stored name and its parameters.
 */
package com.fr.collections.api;

import com.fr.collections.FineCollections;
import com.fr.collections.cluster.pubsub.hub.FinePubSubHub;
import com.fr.collections.cluster.pubsub.hub.FinePubSubHubWrapper;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.wrapper.AbstractCollectionWrapper;
import com.fr.collections.wrapper.FineAtomicIntegerWrapper;
import com.fr.collections.wrapper.FineAtomicLongWrapper;
import com.fr.collections.wrapper.FineBoundedBlockingQueueWrapper;
import com.fr.collections.wrapper.FineCacheMapWrapper;
import com.fr.collections.wrapper.FineListWrapper;
import com.fr.collections.wrapper.FineMapWrapper;
import com.fr.collections.wrapper.FineMultiLockWrapper;
import com.fr.collections.wrapper.FinePermitExpirableSemaphoreWrapper;
import com.fr.collections.wrapper.FineQueueWrapper;
import com.fr.collections.wrapper.FineRateLimiterWrapper;
import com.fr.collections.wrapper.FineReadWriteLockWrapper;
import com.fr.collections.wrapper.FineRecursiveReadWriteLockWrapper;
import com.fr.collections.wrapper.FineSemaphoreWrapper;
import com.fr.collections.wrapper.FineSetWrapper;
import com.fr.collections.wrapper.FineTokenLimiterWrapper;
import com.fr.collections.wrapper.lock.FineLockWrapper;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.stable.collections.CollectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class FineCollectionClientWrapper implements FineCollectionClient {

    /**
     * Pool for the refresh tasks; it is created on demand in updateCollectionRealObj and shut down
     * at the end of each refresh, so each environment change starts a new one.
     */
    ExecutorService service;
    /**
     * Milliseconds (60 s) that a refresh waits for its tasks before forcing the pool down.
     */
    private static final long MAX_WAIT = 60000L;
    /**
     * Every Map field whose value type is a FineCollectionObject is picked up by getAllContainers
     * through reflection, so a cache added here is refreshed on environment change without further
     * code.
     */
    private Map<String, FineTokenLimiter> tokenLimiters;
    private Map<String, FineRateLimiter> rateLimiters;
    private Map<String, FineAtomicLong> atomicLongMap;
    private Map<String, FineAtomicInteger> atomicIntegerMap;
    private Map<String, FineMap> maps;
    private Map<String, FineCacheMap> cacheMaps;
    private Map<String, FineList> lists;
    private Map<String, FineSet> sets;
    private Map<String, FineQueue> queues;
    private Map<String, FineBoundedBlockingQueue> boundedBlockingQueues;
    private Map<String, FineSemaphore> semaphores;
    private Map<String, FinePermitExpirableSemaphore> permitExpirableSemaphoreMap;
    private Map<String, FineLock> locks;
    private Map<String, FineReadWriteLock> readWriteLocks;
    private Map<String, FineMultiLock> multiLocks;
    private Map<String, FineRecursiveReadWriteLock> recursiveReadWriteLockMap;
    private Map<String, FinePubSubHub> pubsubs;
    /**
     * Target of all delegated calls; it starts as a standalone client until setRealClient replaces
     * it.
     */
    private FineCollectionClient realClient = new StandaloneCollectionsClient();
    
    
    public FineCollectionClientWrapper() {
        initContainer();
    }

    private void initContainer() {
        this.tokenLimiters = new ConcurrentHashMap<>();
        this.rateLimiters = new ConcurrentHashMap<>();
        this.atomicLongMap = new ConcurrentHashMap<>();
        this.atomicIntegerMap = new ConcurrentHashMap<>();
        this.maps = new ConcurrentHashMap<>();
        this.cacheMaps = new ConcurrentHashMap<>();
        this.lists = new ConcurrentHashMap<>();
        this.sets = new ConcurrentHashMap<>();
        this.queues = new ConcurrentHashMap<>();
        this.boundedBlockingQueues = new ConcurrentHashMap<>();
        this.semaphores = new ConcurrentHashMap<>();
        this.permitExpirableSemaphoreMap = new ConcurrentHashMap<>();
        this.locks = new ConcurrentHashMap<>();
        this.readWriteLocks = new ConcurrentHashMap<>();
        this.multiLocks = new ConcurrentHashMap<>();
        this.recursiveReadWriteLockMap = new ConcurrentHashMap<>();
        this.pubsubs = new ConcurrentHashMap<>();
    }

    /**
     * Only swaps the reference: wrappers already cached keep their current real objects until the
     * next refresh.
     */
    public void setRealClient(FineCollectionClient client) {
        this.realClient = client;
    }


    public FineCollectionClient getRealClient() {
        return realClient;
    }

    @Override
    public FinePubSubHub getPubSubHub() {
        // One hub per wrapper, stored under a fixed key in a map of its own.
        return pubsubs.computeIfAbsent("FinePubSubName", s -> new FinePubSubHubWrapper(realClient.getPubSubHub()));
    }

    @Override
    public FineAtomicInteger getAtomicInteger(String name) {
        checkName(name);
        // computeIfAbsent asks the real client only on the first request for a name; later calls
        // return the same wrapper, so a name maps to one wrapper for the life of this client and a
        // refresh updates that wrapper rather than replacing it.
        return atomicIntegerMap.computeIfAbsent(name, n -> new FineAtomicIntegerWrapper(realClient.getAtomicInteger(n)));
    }

    @Override
    public FineAtomicLong getAtomicLong(String name) {
        checkName(name);
        return atomicLongMap.computeIfAbsent(name, n -> new FineAtomicLongWrapper(realClient.getAtomicLong(n)));
    }

    @Override
    public <K, V> FineCacheMap<K, V> getCacheMap(String name) {
        checkName(name);
        return cacheMaps.computeIfAbsent(name, n -> new FineCacheMapWrapper<>(realClient.getCacheMap(n)));
    }

    @Override
    public <K, V> FineMap<K, V> getMap(String name) {
        checkName(name);
        return maps.computeIfAbsent(name, n -> new FineMapWrapper<>(realClient.getMap(n)));
    }

    @Override
    public <V> FineList<V> getList(String name) {
        checkName(name);
        return lists.computeIfAbsent(name, n -> new FineListWrapper<>(realClient.getList(n)));
    }

    @Override
    public <V> FineSet<V> getSet(String name) {
        checkName(name);
        return sets.computeIfAbsent(name, n -> new FineSetWrapper<>(realClient.getSet(n)));
    }

    @Override
    public <V> FineQueue<V> getQueue(String name) {
        checkName(name);
        return queues.computeIfAbsent(name, k-> new FineQueueWrapper<>(realClient.getQueue(name)));
    }

    @Override
    public FineRateLimiter getRateLimiter(String name) {
        checkName(name);
        return rateLimiters.computeIfAbsent(name, n -> new FineRateLimiterWrapper(realClient.getRateLimiter(n)));
    }

    @Override
    public FineTokenLimiter getTokenLimiter(String name, @Nullable FineTokenLimiterConfig limiterConfig) {
        checkName(name);
        // The config is used only when the limiter is first created; a later call with another
        // config returns the cached limiter unchanged.
        return tokenLimiters.computeIfAbsent(name,
                n -> new FineTokenLimiterWrapper(realClient.getTokenLimiter(n, limiterConfig), limiterConfig));
    }

    @Override
    public FineLock getLock(String name) {
        checkName(name);
        return locks.computeIfAbsent(name, n -> new FineLockWrapper(realClient.getLock(name)));
    }

    @Override
    public FineReadWriteLock getReadWriteLock(String name) {
        checkName(name);
        return readWriteLocks.computeIfAbsent(name,
                k -> new FineReadWriteLockWrapper(realClient.getReadWriteLock(name)));
    }

    @Override
    public FineMultiLock getMultiLock(String name, List<FineLock> list) {
        checkName(name);
        // As with the other parameters, the lock list counts only on first creation under this
        // name.
        return multiLocks.computeIfAbsent(name, k -> new FineMultiLockWrapper(realClient.getMultiLock(name, list), list));
    }

    @Override
    public FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... tables) {
        // A null array is rejected here; an empty one yields the key "".
        if (tables == null) {
            throw new InvalidParameterException("[StateService] Collection table name Invalid");
        }
        // The key joins the tables into a path, e.g. {"a","b"} gives "/a/b"; the refresh splits it
        // back into the array.
        String name = nameFromPath(tables);
        return recursiveReadWriteLockMap.computeIfAbsent(name, k -> new FineRecursiveReadWriteLockWrapper(realClient.getRecursiveReadWriteLock(tables)));
    }

    @Override
    public FineSemaphore getSemaphore(String name) {
        checkName(name);
        return semaphores.computeIfAbsent(name, k -> new FineSemaphoreWrapper(realClient.getSemaphore(name)));
    }

    @Override
    public FinePermitExpirableSemaphore getPermitExpirableSemaphore(String name) {
        checkName(name);
        return permitExpirableSemaphoreMap.computeIfAbsent(name, k -> new FinePermitExpirableSemaphoreWrapper(
                realClient.getPermitExpirableSemaphore(name)));
    }

    @Override
    public <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String name, int capacity) {
        checkName(name);
        // Capacity counts only on first creation; a later call with a different capacity gets the
        // existing queue.
        return boundedBlockingQueues.computeIfAbsent(name,
                n-> new FineBoundedBlockingQueueWrapper<>(realClient.getBoundedBlockingQueue(name, capacity), capacity));
    }

    /**
     * The refresh must run after the real client has switched, because it re-invokes factory
     * methods on the registered client's real client to get objects for the new environment.
     */
    @Override
    public void envChange(CollectionsConfig collectionsConfig) {
        //切换真实客户端的环境
        realClient.envChange(collectionsConfig);
        //更新客户端中真实集合对象
        updateCollectionRealObj();
    }

    public void beforeEnvChange() {
        FineLoggerFactory.getLogger().info("[StateService] FineCollectionClient before changing env.");
    }

    public void afterEnvChange() {
        FineLoggerFactory.getLogger().info("[StateService] FineCollectionClient after changing env.");
    }

    private void updateCollectionRealObj() {
        FineLoggerFactory.getLogger().info("[StateService] FineCollectionClient start update collection objects.");
        // The pool is shut down after each run, so it is rebuilt here with 8 threads whenever a
        // previous refresh ended it.
        if (service == null || service.isShutdown()) {
            service = ModuleContext.getExecutor().newFixedThreadPool(8, new NamedThreadFactory("FineCollectionClientWrapper"));
        }
        long start = System.currentTimeMillis();
        getAllContainers().forEach(this::updateCollectionObjInternal);
        // shutdown lets already submitted tasks finish but accepts no more; if they outlast
        // MAX_WAIT or the wait is interrupted, shutdownNow interrupts the running tasks.
        service.shutdown();
        try {
            if (!service.awaitTermination(MAX_WAIT, TimeUnit.MILLISECONDS)) {
                service.shutdownNow();
            }
        } catch (InterruptedException e) {
            service.shutdownNow();
        } finally {
            // Logs the elapsed time even when the wait timed out or was interrupted.
            FineLoggerFactory.getLogger().info("[StateService] FineCollectionClient finish " +
                    "update collection objects, spend {} ms", System.currentTimeMillis() - start);
        }
    }



    @Override
    public boolean accept(CollectionsConfig collectionsConfig) {
        return realClient.accept(collectionsConfig);
    }

    @Override
    public CollectionsConfig getConfig() {
        return realClient.getConfig();
    }

    @Override
    public void destroy() {
        // Lock wrappers of all four kinds go through beforeSetRealObj before the real client is
        // destroyed.
        releaseLocks();
        realClient.destroy();
    }

    @Override
    public FineCollectionClient autoLeaseTime(long timeout, TimeUnit timeUnit) {
        // Returns the real client's result, not this wrapper.
        return realClient.autoLeaseTime(timeout, timeUnit);
    }

    /**
     * Scans this class's declared fields for Map types whose value type is a FineCollectionObject
     * subtype and returns the live maps, not copies. An IllegalAccessException stops the scan and
     * returns what was found so far.
     */
    private List<Map<String, FineCollectionObject>> getAllContainers() {
        List<Map<String, FineCollectionObject>> list = new ArrayList<>();
        Field[] fields = FineCollectionClientWrapper.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                // 找到map
                Class<?> type = field.getType();
                if (Map.class.isAssignableFrom(type)) {
                    Type genericType = field.getGenericType();
                    if (genericType instanceof ParameterizedType) {
                        // 找到value的类型,并判断是否为FineCollectionObject,如果是的话，则添加到列表中
                        Type valType = ((ParameterizedType) genericType).getActualTypeArguments()[1];
                        if (FineCollectionObject.class.isAssignableFrom((Class<?>) valType)) {
                            field.setAccessible(true);
                            Map<String, FineCollectionObject> map = (Map<String, FineCollectionObject>) field.get(this);
                            list.add(map);
                        }
                    }
                }
            }
        } catch (IllegalAccessException ignored) {
        }
        return list;
    }

    /**
     * Empty maps are skipped without a task. Otherwise one pool task walks the map and, for each
     * entry, calls the matching factory method on the registered client's real client, then hands
     * the result to the wrapper. Any exception ends that map's task and is logged, so later
     * entries keep their old objects.
     */
    private <T extends FineCollectionObject> void updateCollectionObjInternal(Map<String, T> map) {
        if (CollectionUtils.isEmpty(map)) {
            return;
        }
        // The map's monitor is held only while the task is submitted, not while it runs.
        synchronized (map) {
            service.submit(() -> {
                Method method = null;
                Class<? extends FineCollectionObject> interfaceType = null;
                try {
                    for (Map.Entry<String, T> entry : map.entrySet()) {
                        AbstractCollectionWrapper wrapper = (AbstractCollectionWrapper) entry.getValue();
                        Object params = ((AbstractCollectionWrapper<?>) wrapper).getCollectionParams();
                        // Interface type and method are looked up once, from the first entry, and
                        // reused for every entry of the same map.
                        if (interfaceType == null) {
                            interfaceType = ((AbstractCollectionWrapper<?>) wrapper).getInterfaceType();
                        }
                        if (method == null) {
                            method = findMatchedMethod(interfaceType);
                        }
                        // No annotated factory method returns this type, so the whole map is left
                        // as is.
                        if (null == method) {
                            break;
                        }
                        // The global client is cast to this wrapper type; if it is another type
                        // the cast throws and the task logs the error.
                        FineCollectionClientWrapper root = (FineCollectionClientWrapper) FineCollections.getInstance().getClient();
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        // 无参方法对应单例对象，只需更新一次
                        if (parameterTypes == null || parameterTypes.length == 0) {
                            wrapper.setRealCollectionObj((FineCollectionObject) method.invoke(root.getRealClient()));
                            break;
                        }
                        // A recursive lock's key is its path "/a/b": the tables go back as the
                        // array of the String... method.
                        if (method.isVarArgs()) {
                            String key = entry.getKey();
                            // E.g. key "/a/b" drops its leading slash and splits to {"a","b"}; the
                            // empty key from an empty table list gives an empty array.
                            String[] tables = key.isEmpty() ? new String[0] : key.substring(1).split("/");
                            // The array is cast to Object so invoke passes it as the single
                            // varargs argument instead of spreading it into separate arguments.
                            wrapper.setRealCollectionObj((FineCollectionObject) method.invoke(root.getRealClient(), (Object) tables));
                            continue;
                        }
                        // One-parameter methods are called with the name only; otherwise the
                        // parameters, null ones too, are passed as the second argument.
                        if (parameterTypes.length == 1)
                        {
                            wrapper.setRealCollectionObj((FineCollectionObject) method.invoke(root.getRealClient(), entry.getKey()));
                            continue;
                        }
                        wrapper.setRealCollectionObj((FineCollectionObject) method.invoke(root.getRealClient(), entry.getKey(), params));
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("[StateService] Update CollectionObj failed!", e);
                }
            });
        }
    }

    private Method findMatchedMethod(Class<? extends FineCollectionObject> interfaceType) {
        Method[] methods = FineCollectionClient.class.getDeclaredMethods();
        for (Method method : methods) {
            if (methodAccept(interfaceType, method)) {
                return method;
            }
        }
        return null;
    }

    private boolean methodAccept(Class<? extends FineCollectionObject> interfaceType, Method method) {
        // Uses equals rather than isAssignableFrom, so a factory returning a supertype does not
        // match.
        return method.isAnnotationPresent(CollectionObject.class) && method.getReturnType().equals(interfaceType);
    }

    private void releaseLocks() {
        // Each cache is cast to its concrete wrapper; the getters here store only those classes.
        locks.values().forEach(c -> ((FineLockWrapper) c).beforeSetRealObj());
        readWriteLocks.values().forEach(c -> ((FineReadWriteLockWrapper) c).beforeSetRealObj());
        multiLocks.values().forEach(c -> ((FineMultiLockWrapper) c).beforeSetRealObj());
        recursiveReadWriteLockMap.values().forEach(c -> ((FineRecursiveReadWriteLockWrapper) c).beforeSetRealObj());
    }

    /**
     * Only null is rejected; an empty name is accepted and cached like any other.
     */
    private void checkName(String name) {
        if (name == null) {
            throw new NullPointerException("[StateService] Collection object's name cannot be null");
        }
    }

    /**
     * Prefixes each table with "/"; an empty array returns "".
     */
    private static String nameFromPath(String... tables) {
        StringBuilder builder = new StringBuilder();
        for (String table : tables) {
            builder.append("/").append(table);
        }
        return builder.toString();

    }

}
