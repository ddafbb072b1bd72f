package com.fr.web.socketio;

/**
 * How clients reach the web socket server: plain, or over SSL with the configured key store.
 */
public enum WebSocketProtocol {

    PLAIN("http"),
    SSL("https");

    private final String protocol;

    WebSocketProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The name stored in the configuration.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * The protocol of the stored name, ignoring case; PLAIN for an unknown or empty name.
     */
    public static WebSocketProtocol parse(String protocol) {
        for (WebSocketProtocol value : values()) {
            if (value.protocol.equalsIgnoreCase(protocol)) {
                return value;
            }
        }
        return PLAIN;
    }
}
