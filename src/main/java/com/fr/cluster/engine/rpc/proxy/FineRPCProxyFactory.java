package com.fr.cluster.engine.rpc.proxy;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.exception.ClusterNodeNotReadyException;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.rpc.proxy.components.DefaultRemoteResultHandler;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.base.client.ClusterInvoker;
import com.fr.cluster.rpc.proxy.RPCInvokeStrategy;
import com.fr.cluster.rpc.proxy.RPCProxyBuilder;
import com.fr.cluster.rpc.proxy.RPCProxyFactory;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcherFactory;
import com.fr.rpc.Invocation;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.serialization.SerializerHelper;
import com.fr.stable.Filter;
import org.jgroups.Message;
import org.jgroups.blocks.RequestOptions;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds RPC proxies over the messaging of the core channel. A call of a proxy is sent to the
 * nodes its strategy picks, where the object of the same class that the node built its proxy
 * from runs it; a node that has built no proxy of that class yet answers "not ready".
 */
public class FineRPCProxyFactory implements RPCProxyFactory {

    private static final String RECEIVER_NAME = "__fine_rpc__";

    /**
     * The objects behind the proxies built on this node, by class name.
     */
    private static final Map<String, Object> TARGETS = new ConcurrentHashMap<String, Object>();

    private static final Filter<Invocation> REMOTE_METHODS = new Filter<Invocation>() {
        @Override
        public boolean accept(Invocation invocation) {
            return invocation.getMethod().getDeclaringClass() != Object.class;
        }
    };

    private static final ClusterLock NO_LOCK = new ClusterLock() {
        @Override
        public void lock() {
        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public void unlock() {
        }
    };

    private final ClusterContext context;

    public FineRPCProxyFactory(ClusterContext context) {
        this.context = context;
        context.getReceiverRepo().register(new RPCReceiver());
    }

    @Override
    public RPCProxyBuilder newBuilder(Object target) {
        return new Builder(target);
    }

    private class Builder implements RPCProxyBuilder {

        private final Object target;
        private RPCInvokeStrategy strategy = RPCTargetSwitcherFactory.getInstance().build(true);
        private ClusterLock lock = NO_LOCK;
        private long timeout = 5000L;

        Builder(Object target) {
            this.target = target;
        }

        @Override
        public RPCProxyBuilder setCustomInvokeStrategy(RPCInvokeStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        @Override
        public RPCProxyBuilder setClusterLock(ClusterLock lock) {
            this.lock = lock == null ? NO_LOCK : lock;
            return this;
        }

        @Override
        public RPCProxyBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        @Override
        public Object build() {
            TARGETS.put(target.getClass().getName(), target);
            List<Class<?>> interfaces = new ArrayList<Class<?>>();
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (Class<?> face : type.getInterfaces()) {
                    if (!interfaces.contains(face)) {
                        interfaces.add(face);
                    }
                }
            }
            RPCProxyHandler handler = new RPCProxyHandler(target, new Invoker(target.getClass().getName(), timeout),
                    strategy, new DefaultRemoteResultHandler(), REMOTE_METHODS, lock);
            return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), handler);
        }
    }

    /**
     * Sends an invocation to one node and gives back what it returned there.
     */
    private class Invoker implements ClusterInvoker {

        private final String targetClass;
        private final long timeout;

        Invoker(String targetClass, long timeout) {
            this.targetClass = targetClass;
            this.timeout = timeout;
        }

        @Override
        public Object invoke(ClusterNode node, Invocation invocation) throws Exception {
            byte[] call = SerializerHelper.serialize(invocation, InvocationSerializer.getDefault());
            RequestOptions options = RequestOptions.SYNC().setTimeout(timeout).setFlags(Message.Flag.OOB);
            ClusterMessage reply = context.getSender().send(node, RECEIVER, ClusterMessage.create(new Request(targetClass, call)), options);
            if (reply == null || ClusterMessage.nodeNotReady().equals(reply)) {
                throw new ClusterNodeNotReadyException("[Cluster] Node " + node.getID() + " not ready for " + targetClass + ".");
            }
            Reply result = (Reply) reply.getBody();
            if (result.error != null) {
                throw result.error instanceof Exception ? (Exception) result.error : new RuntimeException(result.error);
            }
            return result.value;
        }
    }

    private static final ClusterMessageReceiver RECEIVER = new RPCReceiver();

    /**
     * Runs the invocations sent to this node on the objects behind its proxies.
     */
    private static class RPCReceiver implements ClusterMessageReceiver {

        @Override
        public String getName() {
            return RECEIVER_NAME;
        }

        @Override
        public ClusterMessage receive(ClusterNode from, ClusterMessage message) throws Exception {
            Request request = (Request) message.getBody();
            Object target = TARGETS.get(request.targetClass);
            if (target == null) {
                return ClusterMessage.nodeNotReady();
            }
            Invocation invocation = SerializerHelper.deserialize(request.invocation, InvocationSerializer.getDefault());
            Method method = invocation.getMethod();
            try {
                return ClusterMessage.create(new Reply((Serializable) method.invoke(target, invocation.getParams()), null));
            } catch (InvocationTargetException e) {
                return ClusterMessage.create(new Reply(null, e.getCause()));
            }
        }
    }

    private static class Request implements Serializable {

        private static final long serialVersionUID = 8630137356413290113L;

        private final String targetClass;
        private final byte[] invocation;

        Request(String targetClass, byte[] invocation) {
            this.targetClass = targetClass;
            this.invocation = invocation;
        }
    }

    private static class Reply implements Serializable {

        private static final long serialVersionUID = -1207587787395578009L;

        private final Serializable value;
        private final Throwable error;

        Reply(Serializable value, Throwable error) {
            this.value = value;
            this.error = error;
        }
    }
}
