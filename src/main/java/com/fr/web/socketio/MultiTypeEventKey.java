package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

/**
 * Key under which namespaced multi-type event listeners are registered; start() adds them to the server.
 */
public class MultiTypeEventKey extends BaseStableKey<MultiTypeEventHolder> {

    public final static MultiTypeEventKey KEY = new MultiTypeEventKey();

    private MultiTypeEventKey() {
    }
}
