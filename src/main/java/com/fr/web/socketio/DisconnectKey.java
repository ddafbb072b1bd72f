package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

/**
 * Key under which namespaced disconnect listeners are registered; start() adds them to the server.
 */
public class DisconnectKey extends BaseStableKey<DisconnectHolder> {

    public final static DisconnectKey KEY = new DisconnectKey();

    private DisconnectKey() {
    }
}
