/*
 * Hands out dynamic proxies for service interfaces whose calls run remotely through one
 * WorkspaceInvoker on a shared channel. get(Class) builds a proxy once per class and caches it,
 * while get(Class, ExceptionHandler) builds a fresh, uncached proxy on each call. Each proxied
 * call becomes an Invocation, is sent, and is passed to RemoteOutPutHelper. The proxy then either
 * returns the remote value or routes a remote exception to the given handler, falling back to a
 * local compatible service from FineObjectPool. close clears the cache and closes the channel.
 */
package com.fr.workspace.engine.rpc;

import com.fr.base.ClassUtils;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.ExceptionHandler;
import com.fr.rpc.Invocation;
import com.fr.rpc.RPCInvokerExceptionInfo;
import com.fr.rpc.Result;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.helper.RemoteOutPutHelper;
import com.fr.workspace.pool.WorkObjectPool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工作空间代理池，自带引擎代理。
 * 每个添加的服务，将被用代理池代理，以执行远程调用逻辑、异常处理回调逻辑
 */
public class WorkspaceProxyPool implements WorkObjectPool {

    private final WorkspaceChannel channel;
    private final WorkspaceInvoker invoker;
    /**
     * Keyed by the requested class; only get(Class) fills it, and close empties it.
     */
    private final Map<Class<?>, Object> proxyMap = new ConcurrentHashMap<Class<?>, Object>();

    public WorkspaceProxyPool(WorkspaceChannel channel) {
        assert channel != null;
        this.channel = channel;
        this.invoker = new WorkspaceInvoker(channel);
    }

    @Override
    public <T> T get(Class<T> clazz) {
        assert clazz != null;
        // Double-checked: the unlocked containsKey skips the lock once a proxy is cached, and the
        // second check under the lock stops two threads from both building and storing a proxy for
        // the same class.
        if (!proxyMap.containsKey(clazz)) {
            synchronized (this) {
                if (!proxyMap.containsKey(clazz)) {
                    Object proxy = proxy(clazz);
                    proxyMap.put(clazz, proxy);
                }
            }
        }
        return (T) proxyMap.get(clazz);
    }

    @Override
    public <T> T get(Class<T> clazz, ExceptionHandler handler) {
        assert clazz != null;
        // Not cached, so each call with a handler yields a new proxy bound to that handler.
        return proxy(clazz, handler);
    }

    /**
     * 代理接入远端引擎，执行远程调用
     *
     * @param clazz 类类型
     * @param <T>   泛型
     * @return 动态代理产生的代理对象
     */
    private <T> T proxy(final Class<T> clazz) {
        return proxy(clazz, null);
    }

    /**
     * 代理接入远端引擎，执行远程调用
     *
     * @param clazz            类类型
     * @param exceptionHandler 异常处理器
     * @param <T>              泛型
     * @return 动态代理产生的代理对象
     */
    private <T> T proxy(final Class<T> clazz, final ExceptionHandler exceptionHandler) {
        // The proxy implements the interfaces ClassUtils.getInterfaces reports for clazz and is
        // defined in clazz's own class loader.
        Set<Class<?>> interfaces = ClassUtils.getInterfaces(clazz);
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                // toString, hashCode and equals of the proxy are answered here, not sent as calls.
                if (method.getDeclaringClass() == Object.class) {
                    return objectMethod(proxy, clazz, method, args);
                }
                Invocation invocation = Invocation.create(method, args);
                Result result = invoker.invoke(invocation);
                // Runs for every remote call before the result is inspected, whether it succeeded
                // or failed.
                RemoteOutPutHelper.remoteOutput(clazz, invocation, result);
                Throwable remote = result.getException();
                // A remote Error is thrown as it is.
                if (remote instanceof Error) {
                    throw (Error) remote;
                }
                // Past the Error check, a null value means the remote call succeeded and
                // result.get() is returned.
                Exception remoteException = (Exception) remote;
                if (remoteException != null) {
                    FineLoggerFactory.getLogger().warn(remoteException.getMessage(), remoteException);
                    // Whatever the exception path returns becomes the proxied method's return
                    // value, and whatever it throws reaches the caller.
                    return exceptionHandler(clazz, method, args, exceptionHandler, remoteException);
                }
                return result.get();
            }
        };
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), interfaces.toArray(new Class[]{}), handler);
    }

    private static Object objectMethod(Object proxy, Class<?> clazz, Method method, Object[] args) {
        if ("equals".equals(method.getName())) {
            // Identity comparison: a proxy equals only itself, which matches the identityHashCode
            // below.
            return proxy == args[0];
        }
        if ("hashCode".equals(method.getName())) {
            return System.identityHashCode(proxy);
        }
        // java.lang.reflect.Proxy dispatches only equals, hashCode and toString from Object, so
        // any call reaching here is toString.
        return "Workspace proxy of " + clazz.getName();
    }

    public Result testInvoker(Method method) {
        // The invocation is built from the method alone and sent directly, bypassing the proxies,
        // RemoteOutPutHelper and exception handling.
        Invocation invocation = Invocation.create(method);
        return invoker.invoke(invocation);
    }

    @Override
    public void close() {
        try {
            // The cache is cleared first so later get calls build new proxies; a failure while
            // closing the channel is logged, not thrown.
            proxyMap.clear();
            channel.close();
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 异常处理回调
     * 默认的异常回调，将向本地调用
     *
     * @param clazz            类类型
     * @param method           方法
     * @param args             入参
     * @param exceptionHandler 异常处理器
     * @param e                远端调用返回的异常
     * @return 异常处理结果
     * @throws Exception 异常
     */
    private Object exceptionHandler(Class<?> clazz, Method method, Object[] args, ExceptionHandler exceptionHandler, Exception e) throws Exception {

        // These two checks only log; both kinds of exception still go on to the handler below.
        if (e instanceof ClassNotFoundException) {
            FineLoggerFactory.getLogger().warn("service {} not found", clazz);
        }

        if (e instanceof NoSuchMethodException) {
            FineLoggerFactory.getLogger().error("service {} is exists,but invocation {} not found"
                    , clazz, method);
        }

        if (exceptionHandler == null) {
            return defaultExceptionHandler(clazz, method, args, e);
        } else {
            try {
                return exceptionHandler.callHandler(new RPCInvokerExceptionInfo(e));
            } catch (Exception e1) {
                // If the custom handler itself throws, its exception is dropped and default
                // handling runs on the original remote exception.
                return defaultExceptionHandler(clazz, method, args, e);
            }
        }
    }

    /**
     * 默认的异常处理，将向本地调用
     *
     * @param clazz  类类型
     * @param method 方法
     * @param args   入参
     * @param e      远端调用返回的异常
     * @return 异常处理结果
     */
    private Object defaultExceptionHandler(Class<?> clazz, Method method, Object[] args, Exception e) throws Exception {
        // 优先获取兼容服务进行兜底
        Object service = FineObjectPool.getInstance().getCompatiblePool().get(clazz);
        // The compatible service's method is called reflectively by name with the same args;
        // without such a service, the remote exception is logged and rethrown to the proxy's
        // caller.
        if (service != null) {
            return Reflect.on(service).call(method.getName(), args).get();
        }
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
        throw e;
    }
}
