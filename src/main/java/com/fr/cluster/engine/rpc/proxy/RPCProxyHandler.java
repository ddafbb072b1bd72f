/*
 * Serves as the invocation handler for a dynamic proxy, sending each call either through a cluster
 * RPC strategy or straight to the local target. Every call is wrapped in an Invocation. If the
 * filter accepts it, the cluster lock is held while the strategy runs it through the invoker and
 * result handler. Otherwise the method is called reflectively on the target with no lock.
 */
package com.fr.cluster.engine.rpc.proxy;

import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.base.client.ClusterInvoker;
import com.fr.cluster.rpc.proxy.RPCInvokeStrategy;
import com.fr.cluster.rpc.proxy.RemoteResultHandler;
import com.fr.rpc.Invocation;
import com.fr.stable.Filter;
import com.fr.stable.Filters;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class RPCProxyHandler implements InvocationHandler {

    private final Object TARGET;
    private final ClusterInvoker INVOKER;
    private final Filter<Invocation> INVOKE_FILTER;
    private final RPCInvokeStrategy STRATEGY;
    private final RemoteResultHandler RESULT_HANDLER;
    private final ClusterLock LOCK;

    /**
     * 使用filter和strategy构造RPCProxyHandler
     *
     * @param target         目标对象
     * @param invoker        操作器
     * @param strategy       执行策略
     * @param resultHandler  结果处理器
     * @param invokeFilter   Method过滤器
     * @param lock           远程调用时持有的锁
     */
    RPCProxyHandler(Object target, ClusterInvoker invoker, RPCInvokeStrategy strategy, RemoteResultHandler resultHandler, Filter<Invocation> invokeFilter, ClusterLock lock) {
        // These checks only run with assertions enabled.
        assert target != null;
        assert invoker != null;
        assert strategy != null;
        assert invokeFilter != null;
        assert resultHandler != null;
        assert lock != null;

        this.INVOKE_FILTER = invokeFilter;
        this.STRATEGY = strategy;
        this.RESULT_HANDLER = resultHandler;
        this.TARGET = target;
        this.INVOKER = invoker;
        this.LOCK = lock;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Invocation invocation = Invocation.create(method, args);
        if (Filters.accept(INVOKE_FILTER, invocation)) {
            // Taken before the try, so unlock runs only after the lock was actually acquired.
            LOCK.lock();
            try {
                return STRATEGY.invoke(INVOKER, TARGET, invocation, RESULT_HANDLER);
            } finally {
                LOCK.unlock();
            }
        } else {
            // Rejected calls bypass both the lock and the strategy and run on the local target
            // with the original arguments.
            return method.invoke(TARGET, args);
        }
    }
}
