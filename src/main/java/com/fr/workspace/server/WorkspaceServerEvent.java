package com.fr.workspace.server;

import com.fr.event.Event;
import com.fr.workspace.connect.WorkspaceConnection;

/**
 * Events of the designers connected to this server: each beat, a new connection, and a
 * connection that has ended or stopped beating.
 */
public enum WorkspaceServerEvent implements Event<WorkspaceConnection> {
    HEARTBEAT,
    CONNECTED,
    DISCONNECTED
}
