/*
 * Singleton entry point that turns connection info into workspace operations. Reachability tests
 * and client creation go through WorkspaceChannelFactory, while validateVT uses a one-off
 * FunctionalHttpRequest.
 */
package com.fr.workspace.engine.client;

import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.connect.WorkspaceConnector;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.channel.WorkspaceChannelFactory;
import com.fr.workspace.engine.channel.http.FunctionalHttpRequest;

public class FineWorkspaceConnector implements WorkspaceConnector {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final FineWorkspaceConnector INSTANCE = new FineWorkspaceConnector();

    public static FineWorkspaceConnector getInstance() {
        return INSTANCE;
    }

    private FineWorkspaceConnector() {
    }

    @Override
    public boolean testConnection(WorkspaceConnectionInfo connectionInfo) throws Exception {
        return WorkspaceChannelFactory.testConnection(connectionInfo);
    }

    @Override
    public WorkspaceClient connect(WorkspaceConnectionInfo connectionInfo) throws Exception {
        // Each call opens a new channel wrapped in a new client, so connections are never shared
        // between callers.
        WorkspaceChannel channel = WorkspaceChannelFactory.create(connectionInfo);
        return new FineWorkspaceClient(channel);
    }

    /**
     * The request is released also when validateVT throws.
     */
    @Override
    public void validateVT(WorkspaceConnectionInfo connectionInfo) throws Exception {
        FunctionalHttpRequest request = new FunctionalHttpRequest(connectionInfo);
        try {
            request.validateVT();
        } finally {
            request.release();
        }
    }
}
