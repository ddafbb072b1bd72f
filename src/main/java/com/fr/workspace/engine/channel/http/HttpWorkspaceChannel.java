package com.fr.workspace.engine.channel.http;

import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.WorkspaceChannel;

/**
 * A channel over the server's HTTP endpoint {@code /remote/design/channel}.
 */
public class HttpWorkspaceChannel implements WorkspaceChannel {

    private final WorkspaceHttpConnector connector;
    private final WorkspaceConnection connection;

    public HttpWorkspaceChannel(WorkspaceHttpConnector connector, WorkspaceConnection connection) {
        this.connector = connector;
        this.connection = connection;
    }

    @Override
    public byte[] send(byte[] content) {
        return connector.request(content);
    }

    @Override
    public WorkspaceConnection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        connector.close();
    }
}
