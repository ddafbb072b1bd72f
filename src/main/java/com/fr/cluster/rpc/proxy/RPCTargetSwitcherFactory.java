package com.fr.cluster.rpc.proxy;

/**
 * Makes target switchers.
 */
public class RPCTargetSwitcherFactory {

    private static final RPCTargetSwitcherFactory INSTANCE = new RPCTargetSwitcherFactory();

    private RPCTargetSwitcherFactory() {
    }

    public static RPCTargetSwitcherFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A switcher that starts by calling every member node when invokeAll is set, else one node.
     */
    public BaseRPCTargetSwitcher build(boolean invokeAll) {
        return new BaseRPCTargetSwitcher(invokeAll);
    }
}
