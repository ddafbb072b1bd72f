package com.fr.cluster.rpc.proxy;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.client.ClusterInvoker;
import com.fr.rpc.Invocation;

/**
 * An invoke strategy whose target the caller switches before each call: one node by id, or every
 * member node.
 */
public class BaseRPCTargetSwitcher implements RPCInvokeStrategy {

    private volatile String target;

    private volatile boolean invokeAll;

    protected BaseRPCTargetSwitcher(boolean invokeAll) {
        this.invokeAll = invokeAll;
    }

    /**
     * The next calls go to the node of the id only.
     */
    public void setTarget(String id) {
        this.target = id;
        this.invokeAll = false;
    }

    /**
     * The next calls go to every member node.
     */
    public void setInvokeAll() {
        this.invokeAll = true;
    }

    /**
     * Calling one node returns its result; calling every member returns this node's result (null
     * when this node is not among them). A node that fails is handed to the handler; calling one
     * node then rethrows the error.
     */
    @Override
    public Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Exception {
        if (!invokeAll) {
            ClusterNode node = ClusterBridge.getView().getNodeById(this.target);
            if (node == null) {
                throw new IllegalStateException("No cluster node " + this.target + ".");
            }
            try {
                Object result = invoker.invoke(node, invocation);
                handler.onSuccess(node, invocation, result);
                return result;
            } catch (Exception e) {
                handler.onError(node, invocation, e);
                throw e;
            }
        }
        Object local = null;
        String currentId = ClusterBridge.getView().getCurrentId();
        for (ClusterNode node : ClusterBridge.getView().listMemberNodes()) {
            try {
                Object result = invoker.invoke(node, invocation);
                handler.onSuccess(node, invocation, result);
                if (node.getID().equals(currentId)) {
                    local = result;
                }
            } catch (Exception e) {
                handler.onError(node, invocation, e);
            }
        }
        return local;
    }
}
