package com.fr.workspace.engine.channel.http;

/**
 * Gives each connector its HTTP processor.
 */
public class WorkspaceHttpContext {

    private WorkspaceHttpContext() {
    }

    /**
     * A new default processor: it keeps the encryption settings of its last handshake, so
     * connectors do not share one.
     */
    public static WorkspaceHttpProcessor getProcessor() {
        return new FineWorkspaceHttpProcessor();
    }
}
