package com.fr.web.socketio;

import java.util.Set;

/**
 * What one node does for the others with its web socket clients (the calls of
 * {@link WebSocketToolBox} that go through the cluster).
 */
public interface WebSocketHelper {

    /**
     * Sends the event to the client of the session in the namespace, if this node holds it.
     */
    void sendEvent(String namespace, String sessionId, String eventName, Object... datas);

    /**
     * The session ids of this node's clients of the namespace.
     */
    Set<String> getAllClientID(String namespace);
}
