package com.fr.web.socketio;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.rpc.proxy.Ticket;
import com.fr.cluster.rpc.proxy.TicketProxyBuilder;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.SocketIOClient;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * the utils easy to use of the web socket server
 */
public class WebSocketToolBox {

    private WebSocketToolBox() {
    }

    /**
     * send an event to one client of the /system namespace
     *
     * @param key     the session id of the client
     * @param message the event name
     */
    public static void sendEvent(String key, String message, Object... args) {
        sendEvent("/system", key, message, args);
    }


    /**
     * Sends the event to the client of the /system namespace on the node, waiting for the call.
     */
    public static void singleSendEvent(String node, String sessionId, String eventName, Object... datas) {
        SyncHelper.INSTANCE.getProxy(node).sendEvent("/system", sessionId, eventName, datas);
    }

    /**
     * Sends the event to the client of the /system namespace on the node, without waiting.
     */
    public static void asyncSendEvent(String node, String sessionId, String eventName, Object... datas) {
        AsyncHelper.INSTANCE.getProxy(node).sendEvent("/system", sessionId, eventName, datas);
    }

    /**
     * Sends the event to the client of the session in the namespace, on whichever node holds it.
     */
    public static void sendEvent(String namespace, String sessionId, String eventName, Object... datas) {
        SyncHelper.INSTANCE.getProxy().sendEvent(namespace, sessionId, eventName, datas);
    }

    /**
     * @return set of session ids of all client
     */
    public static Set<String> getAllClientSessionID() {
        return getAllClientSessionID("/system");
    }


    /**
     * Combines session ids from every member node. A node that fails is logged and skipped, and an
     * empty set is returned when there are no nodes.
     */
    public static Set<String> getAllClientSessionID(String namespace) {
        Set<String> sessionIds = new HashSet<String>();
        // Declared outside the loop, so after a node fails the previous node's ids are added
        // again; duplicates are removed by the set.
        Set<String> clientIds = null;
        List<ClusterNode> nodes = ClusterBridge.getView().listMemberNodes();

        if (nodes != null) {
            for (ClusterNode node : nodes) {
                try {
                    clientIds = SyncHelper.INSTANCE.getProxy(node.getID())
                        .getAllClientID(namespace);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage());
                }
                if (clientIds != null) {
                    sessionIds.addAll(clientIds);
                }

            }
        }

        return sessionIds;
    }


    static ClusterTicket getClusterTicket() {
        return SyncHelper.INSTANCE.getTicket();
    }


    static ClusterTicket getAsyncClusterTicket() {
        return AsyncHelper.INSTANCE.getTicket();
    }

    /**
     * Runs on the target node. Parameter names are used as they stand: the UUID is parsed from
     * 'namespace' and 'key' goes first to the lookup.
     */
    private static class Helper extends TicketProxyBuilder<WebSocketHelper> implements WebSocketHelper {

        @Override
        public void sendEvent(String key, String namespace, String message, Object... datas) {

            if (StringUtils.isBlank(namespace) || StringUtils.isBlank(message)) {
                FineLoggerFactory.getLogger().error("Invalid websocket client id or event.");
                return;
            }

            // Throws IllegalArgumentException if 'namespace' is not UUID text.
            SocketIOClient client = SocketIOServerFactory.getSocketIOClient(key, UUID.fromString(namespace));
            if (client == null) {
                FineLoggerFactory.getLogger().debug("WebSocket client not found by id {}", namespace);
                return;
            }
            client.sendEvent(message, datas);
        }

        @Override
        public Set<String> getAllClientID(String nameSpace) {
            Set<String> sessionIDs = new HashSet<String>();

            BroadcastOperations ops = SocketIOServerFactory.getBroadcastOperations(nameSpace);

            if (ops != null) {
                Collection<SocketIOClient> clients = ops.getClients();
                if (clients != null && !clients.isEmpty()) {
                    for (SocketIOClient client : clients) {
                        sessionIDs.add(client.getSessionId().toString());
                    }
                }
            }

            return sessionIDs;
        }
    }

    /**
     * Synchronous, targeted RPC: each call reaches one node and is not broadcast.
     */
    @Ticket(broadcast = false)
    private static class SyncHelper extends Helper {

        public static final SyncHelper INSTANCE = new SyncHelper();

        private SyncHelper() {
        }
    }

    /**
     * Same as SyncHelper, but the call is made asynchronously.
     */
    @Ticket(broadcast = false, asyncRPC = true)
    private static class AsyncHelper extends Helper {

        public static final AsyncHelper INSTANCE = new AsyncHelper();

        private AsyncHelper() {
        }
    }
}
