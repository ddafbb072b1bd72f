package com.fr.workspace.engine.channel.http;

import com.fr.workspace.engine.exception.WorkspaceConnectionException;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

public class WorkspaceHttpConnectorTest {

    /**
     * With a pool of one connection, a reply that is not 200 must give the connection back.
     */
    @Test(timeout = 30000)
    public void repliesOtherThan200ReleaseTheirConnections() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        try {
            WorkspaceHttpConnector connector = new WorkspaceHttpConnector(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/none", null, null, 1);
            int refused = 0;
            for (int i = 0; i < 2; i++) {
                try {
                    connector.get("/vt");
                } catch (WorkspaceConnectionException expected) {
                    refused++;
                }
            }
            assertEquals(2, refused);
            connector.close();
        } finally {
            server.stop(0);
        }
    }
}
