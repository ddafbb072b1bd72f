package com.fr.workspace.engine;

import com.fr.rpc.ExceptionHandler;
import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceFactory;
import com.fr.workspace.connect.WorkspaceClient;

/**
 * Makes the workspaces of servers that a designer is connected to.
 */
public class FineWorkspaceFactory implements WorkspaceFactory {

    private static final FineWorkspaceFactory INSTANCE = new FineWorkspaceFactory();

    public static FineWorkspaceFactory getInstance() {
        return INSTANCE;
    }

    private FineWorkspaceFactory() {
    }

    /**
     * The workspace of the client's server: its services are the server's, called through the
     * client; closing it closes the client.
     */
    public Workspace build(WorkspaceClient client) {
        return new RemoteWorkspace(client);
    }

    private static class RemoteWorkspace implements Workspace {

        private final WorkspaceClient client;

        RemoteWorkspace(WorkspaceClient client) {
            this.client = client;
        }

        @Override
        public String getPath() {
            return client.getConnection().getId();
        }

        @Override
        public boolean isLocal() {
            return false;
        }

        @Override
        public boolean isWarDeploy() {
            return false;
        }

        @Override
        public void close() {
            client.close();
        }

        @Override
        public <T> T get(Class<T> type) {
            return client.getPool().get(type);
        }

        @Override
        public <T> T get(Class<T> type, ExceptionHandler handler) {
            return client.getPool().get(type, handler);
        }
    }
}
