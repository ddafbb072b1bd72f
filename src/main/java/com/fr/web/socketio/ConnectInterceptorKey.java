/*
 * Singleton key for registered connect interceptors, which the activator copies into the server
 * configuration at start.
 */
package com.fr.web.socketio;

import com.fr.module.BaseStableKey;
import com.fr.third.socketio.listener.interceptor.Interceptor;

public class ConnectInterceptorKey extends BaseStableKey<Interceptor> {

    public final static ConnectInterceptorKey KEY = new ConnectInterceptorKey();

    private ConnectInterceptorKey() {
    }
}
