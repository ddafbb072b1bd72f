package com.fr.third.socketio.listener.interceptor;

import com.corundumstudio.socketio.SocketIOClient;

/**
 * Stands in for the interceptor type that the program's copy of netty-socketio added: a hook the
 * server runs for a client of any namespace, when it connects or when it disconnects (the
 * configuration takes one list of each).
 */
public interface Interceptor {

    /**
     * @param client the client that connects or disconnects
     */
    void intercept(SocketIOClient client);
}
