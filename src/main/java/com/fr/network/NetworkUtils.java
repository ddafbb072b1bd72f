package com.fr.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Checks of ports on this machine and on others.
 */
public class NetworkUtils {

    private static final int CONNECT_TIMEOUT = 3000;

    private NetworkUtils() {
    }

    /**
     * Whether a TCP connection to the port of the host can be made.
     */
    public static boolean connectable(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Whether the port of this machine is free.
     */
    public static boolean bindable(int port) {
        try {
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
