package com.fr.store.impl.redis;

/**
 * A node of the Redis cluster settings, kept in the configuration by its fields.
 */
public class HostAndPort {

    private String host = "localhost";
    private int port = 6379;
    private String password = "";

    public HostAndPort() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }
}
