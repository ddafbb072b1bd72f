package com.fr.workspace.engine.base;

import com.fr.rpc.ExceptionHandler;
import com.fr.workspace.pool.WorkObjectPool;
import com.fr.workspace.pool.WorkRPCType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The workspace services of this program: the server pool holds every registered one, which
 * remote designers call; the compatible pool only those of type {@link WorkRPCType#Local}, which
 * the calling side may run itself when a remote call of them fails.
 */
public class FineObjectPool {

    private static final FineObjectPool INSTANCE = new FineObjectPool();

    private final MapPool serverPool = new MapPool();
    private final MapPool compatiblePool = new MapPool();

    public static FineObjectPool getInstance() {
        return INSTANCE;
    }

    private FineObjectPool() {
    }

    /**
     * A null class or object is not added.
     */
    public void add(Class<?> clazz, WorkRPCType type, Object object) {
        if (clazz == null || object == null) {
            return;
        }
        serverPool.objects.put(clazz, object);
        if (type == WorkRPCType.Local) {
            compatiblePool.objects.put(clazz, object);
        }
    }

    public void remove(Class<?> clazz) {
        if (clazz == null) {
            return;
        }
        serverPool.objects.remove(clazz);
        compatiblePool.objects.remove(clazz);
    }

    public void reset() {
        serverPool.close();
        compatiblePool.close();
    }

    public WorkObjectPool getServerPool() {
        return serverPool;
    }

    public WorkObjectPool getCompatiblePool() {
        return compatiblePool;
    }

    private static class MapPool implements WorkObjectPool {

        private final Map<Class<?>, Object> objects = new ConcurrentHashMap<Class<?>, Object>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(Class<T> clazz) {
            return clazz == null ? null : (T) objects.get(clazz);
        }

        /**
         * The objects run here, so no handler is needed.
         */
        @Override
        public <T> T get(Class<T> clazz, ExceptionHandler handler) {
            return get(clazz);
        }

        @Override
        public void close() {
            objects.clear();
        }
    }
}
