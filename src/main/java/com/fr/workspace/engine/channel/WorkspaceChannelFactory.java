/*
 * Opens connections to a remote workspace server. Both entry points run their login-time calls
 * through a FunctionalHttpRequest that is released in a finally block. create then builds the
 * long-lived HTTP channel from the token it obtained.
 */
package com.fr.workspace.engine.channel;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.engine.channel.http.FunctionalHttpRequest;
import com.fr.workspace.engine.channel.http.HttpWorkspaceChannel;
import com.fr.workspace.engine.channel.http.WorkspaceHttpConnector;

import java.util.UUID;

public abstract class WorkspaceChannelFactory {

    /**
     * Checks the edition with validateVT before asking for a token. getToken already throws when
     * the token is empty, so this returns true or throws rather than returning false.
     */
    public static boolean testConnection(WorkspaceConnectionInfo connectionInfo) throws Exception {
        FunctionalHttpRequest request = new FunctionalHttpRequest(connectionInfo);
        try {
            request.validateVT();
            String token = request.getToken(connectionInfo);
            return StringUtils.isNotEmpty(token);
        } finally {
            request.release();
        }
    }


    public static WorkspaceChannel create(WorkspaceConnectionInfo connectionInfo) throws Exception {
        FunctionalHttpRequest request = new FunctionalHttpRequest(connectionInfo);
        String token;
        String serverVersion;
        try {
            token = request.getToken(connectionInfo);
            serverVersion = request.getServerVersion();
            request.record(connectionInfo);
        } finally {
            request.release();
        }
        // A version mismatch only logs a warning; the channel is still created.
        if (!AssistUtils.equals(WorkContext.getVersion(), serverVersion)) {
            FineLoggerFactory.getLogger().warn("Connect failed. The server version is {}, while designer version is {}",
                    serverVersion, WorkContext.getVersion());
        }
        // Each channel gets a fresh random UUID as its connection id, paired with the user name
        // and the token.
        return new HttpWorkspaceChannel(new WorkspaceHttpConnector(connectionInfo.getUrl(), connectionInfo.getCertPath(), connectionInfo.getCertSecretKey(), 50),
                new WorkspaceConnection(UUID.randomUUID().toString(), connectionInfo.getUserName(), token));
    }
}
