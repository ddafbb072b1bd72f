package com.fr.cluster.rpc.proxy;

/**
 * A target switcher that calls one node at a time, the one set last by {@link #setTarget}.
 */
public class RPCTargetSwitcher extends BaseRPCTargetSwitcher {

    public RPCTargetSwitcher() {
        super(false);
    }
}
