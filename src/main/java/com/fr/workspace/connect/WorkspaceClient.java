package com.fr.workspace.connect;

import com.fr.workspace.pool.WorkObjectPool;

/**
 * A signed-in client of a server's workspace: the server's services, reached through
 * {@link #getPool()}, and the connection they run under.
 */
public interface WorkspaceClient {

    WorkObjectPool getPool();

    WorkspaceConnection getConnection();

    /**
     * Ends the connection: the server is told, and the pool closed.
     */
    void close();
}
