package com.fr.cluster.rpc.proxy;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.lock.ClusterLock;
import com.fr.rpc.Invocation;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TicketProxyTest {

    @Ticket(broadcast = false)
    private static class Echo extends TicketProxyBuilder<Callable<String>> implements Callable<String> {
        @Override
        public String call() {
            return "local";
        }
    }

    @Test
    public void callsStayLocalUntilJoinedAndAfterLeaving() throws Exception {
        Echo echo = new Echo();
        // no cluster: the builder answers itself, on this node
        assertSame(echo, echo.getProxy());

        final List<String> reached = new ArrayList<String>();
        final ClusterNode current = ClusterBridge.getView().getCurrent();
        echo.getTicket().approach(() -> target -> new RPCProxyBuilder() {
            RPCInvokeStrategy strategy;

            public RPCProxyBuilder setCustomInvokeStrategy(RPCInvokeStrategy s) {
                strategy = s;
                return this;
            }

            public RPCProxyBuilder setClusterLock(ClusterLock lock) {
                return this;
            }

            public RPCProxyBuilder setTimeout(long timeout) {
                return this;
            }

            public Object build() {
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Callable.class},
                        (proxy, method, args) -> strategy.invoke((node, invocation) -> {
                            reached.add(node.getID());
                            return "remote";
                        }, target, Invocation.create(method, args), new AbstractRemoteResultHandler() {
                            public void onSuccess(ClusterNode remote, Invocation invocation, Object result) {
                            }

                            public void onError(ClusterNode remote, Invocation invocation, Throwable error) {
                            }
                        }));
            }
        });
        assertEquals("remote", echo.getProxy(current.getID()).call());
        assertEquals("remote", echo.getProxy().call());
        assertEquals(2, reached.size());

        echo.getTicket().onLeft();
        assertSame(echo, echo.getProxy());
    }
}
