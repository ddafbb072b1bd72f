package com.fr.workspace.engine.channel;

import com.fr.license.exception.RegistEditionException;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkspaceChannelFactoryTest {

    /**
     * A server whose edition refuses remote design; each kept-alive connection it sees closed
     * is counted.
     */
    @Test(timeout = 30000)
    public void aRefusedTestConnectionClosesItsConnections() throws Exception {
        final AtomicInteger opened = new AtomicInteger();
        final AtomicInteger closed = new AtomicInteger();
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    opened.incrementAndGet();
                    new Thread(() -> answer(socket, closed)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        try {
            boolean refused = false;
            try {
                WorkspaceChannelFactory.testConnection(new WorkspaceConnectionInfo(
                        "http://127.0.0.1:" + server.getLocalPort(), "designer", "password", null, null));
            } catch (RegistEditionException e) {
                refused = true;
            }
            assertTrue(refused);
            while (closed.get() < opened.get()) {
                Thread.sleep(100);
            }
            assertEquals(opened.get(), closed.get());
        } finally {
            server.close();
        }
    }

    private static void answer(Socket socket, AtomicInteger closed) {
        byte[] reply = "{\"errorCode\":\"11100016\",\"errorMsg\":\"no licence\"}".getBytes(StandardCharsets.UTF_8);
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            while (true) {
                StringBuilder head = new StringBuilder();
                int c;
                while (!head.toString().endsWith("\r\n\r\n")) {
                    if ((c = in.read()) < 0) {
                        closed.incrementAndGet();
                        return;
                    }
                    head.append((char) c);
                }
                int length = 0;
                for (String line : head.toString().split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                for (int i = 0; i < length; i++) {
                    in.read();
                }
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            closed.incrementAndGet();
        }
    }
}
