/*
 * Static holders for whether the socket server started and on which port. Status starts false and
 * the port starts at 0 until a successful start sets both.
 */
package com.fr.web.socketio;

public class WebSocketEnv {


    private static boolean startup;
    private static int runningPort;

    static {
        startup = false;
    }

    public static void setStatus(boolean startup) {
        WebSocketEnv.startup = startup;
    }

    public static boolean isStartup() {
        return startup;
    }

    public static int getRunningPort() {
        return runningPort;
    }

    public static void setRunningPort(int runningPort) {
        WebSocketEnv.runningPort = runningPort;
    }
}
