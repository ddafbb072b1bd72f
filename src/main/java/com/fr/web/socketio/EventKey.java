package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

/**
 * Key under which namespaced event listeners are registered; start() adds them to the server.
 */
public class EventKey extends BaseStableKey<EventHolder> {

    public final static EventKey KEY = new EventKey();

    private EventKey() {
    }
}
