/*
 * Singleton key for registered disconnect interceptors, which the activator copies into the server
 * configuration at start.
 */
package com.fr.web.socketio;

import com.fr.module.BaseStableKey;
import com.fr.third.socketio.listener.interceptor.Interceptor;

public class DisconnectInterceptorKey extends BaseStableKey<Interceptor> {

    public final static DisconnectInterceptorKey KEY = new DisconnectInterceptorKey();

    private DisconnectInterceptorKey() {
    }
}
