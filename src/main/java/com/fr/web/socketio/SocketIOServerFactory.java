package com.fr.web.socketio;

import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.fr.third.socketio.SocketIOServer;

import java.util.UUID;

/**
 * Holds the web socket server of this node, set by {@link WebSocketActivator}, and finds its
 * clients.
 */
public class SocketIOServerFactory {

    private static volatile SocketIOServer server;

    private SocketIOServerFactory() {
    }

    public static SocketIOServer getSocketIOServer() {
        return server;
    }

    public static void setSocketIOServer(SocketIOServer socketIOServer) {
        server = socketIOServer;
    }

    /**
     * The client of the session in the namespace; null when there is no server, namespace or
     * client.
     */
    public static SocketIOClient getSocketIOClient(String namespace, UUID sessionId) {
        SocketIONamespace ns = findNamespace(namespace);
        return ns == null ? null : ns.getClient(sessionId);
    }

    /**
     * Operations on all clients of the namespace; null when there is no server or namespace.
     */
    public static BroadcastOperations getBroadcastOperations(String namespace) {
        SocketIONamespace ns = findNamespace(namespace);
        return ns == null ? null : ns.getBroadcastOperations();
    }

    private static SocketIONamespace findNamespace(String namespace) {
        SocketIOServer current = server;
        return current == null ? null : current.getNamespace(namespace);
    }
}
