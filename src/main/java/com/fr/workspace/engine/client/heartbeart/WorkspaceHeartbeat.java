package com.fr.workspace.engine.client.heartbeart;

import com.fr.workspace.base.WorkspaceAPI;
import com.fr.workspace.connect.WorkspaceConnection;

/**
 * The server's record of the designers connected to it: each designer beats every
 * {@link #getInterval()} milliseconds, and one that stops beating is taken as gone.
 */
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Heartbeat")
public interface WorkspaceHeartbeat {

    void start();

    void stop();

    /**
     * The period of the beats in milliseconds.
     */
    int getInterval();

    void beat(WorkspaceConnection connection);

    /**
     * The designer of the connection has left.
     */
    void close(WorkspaceConnection connection);
}
