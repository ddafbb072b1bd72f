package com.fr.workspace.server;

import com.fr.workspace.connect.WorkspaceConnection;

/**
 * The connection of the designer whose call the current thread runs.
 */
public class WorkspaceServerContext {

    private static final ThreadLocal<WorkspaceConnection> CONNECTION = new ThreadLocal<WorkspaceConnection>();

    private WorkspaceServerContext() {
    }

    public static void saveCurrentConnection(WorkspaceConnection connection) {
        CONNECTION.set(connection);
    }

    public static void resetConnection() {
        CONNECTION.remove();
    }
}
