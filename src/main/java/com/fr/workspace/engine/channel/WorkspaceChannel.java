package com.fr.workspace.engine.channel;

import com.fr.workspace.connect.WorkspaceConnection;

/**
 * The way a designer's calls reach the server: bytes of an invocation out, bytes of its result
 * back.
 */
public interface WorkspaceChannel {

    /**
     * Sends a serialized invocation; an empty array when no answer came.
     */
    byte[] send(byte[] content);

    WorkspaceConnection getConnection();

    void close();
}
