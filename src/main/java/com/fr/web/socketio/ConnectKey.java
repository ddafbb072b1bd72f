package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

/**
 * Key under which namespaced connect listeners are registered; start() adds them to the server.
 */
public class ConnectKey extends BaseStableKey<ConnectHolder> {

    public final static ConnectKey KEY = new ConnectKey();

    private ConnectKey() {
    }
}
