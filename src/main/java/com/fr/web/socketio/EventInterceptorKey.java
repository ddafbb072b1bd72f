package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.EventInterceptor;
import com.fr.module.BaseStableKey;

/**
 * Key under which event interceptors are registered; start() passes them to the server
 * configuration.
 */
public class EventInterceptorKey extends BaseStableKey<EventInterceptor> {

    public final static EventInterceptorKey KEY = new EventInterceptorKey();

    private EventInterceptorKey() {
    }
}
