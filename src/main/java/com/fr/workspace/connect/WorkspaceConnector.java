package com.fr.workspace.connect;

/**
 * Connects to a remote workspace.
 */
public interface WorkspaceConnector {

    /**
     * Whether the server lets the user in; the server's edition is checked first.
     */
    boolean testConnection(WorkspaceConnectionInfo connectionInfo) throws Exception;

    /**
     * Signs in and gives a client of the server's workspace.
     */
    WorkspaceClient connect(WorkspaceConnectionInfo connectionInfo) throws Exception;

    /**
     * Throws when the server's edition does not allow remote design.
     */
    void validateVT(WorkspaceConnectionInfo connectionInfo) throws Exception;
}
