package com.fr.third.socketio;

import com.corundumstudio.socketio.listener.EventInterceptor;
import com.fr.third.socketio.listener.interceptor.Interceptor;

/**
 * Stands in for the server configuration of the program's copy of netty-socketio: the upstream
 * configuration with the settings that copy added. The upstream server copies its configuration
 * into an upstream instance, which drops these; {@link SocketIOServer} reads them from this object.
 */
public class Configuration extends com.corundumstudio.socketio.Configuration {

    private Interceptor[] connectInterceptors = new Interceptor[0];

    private Interceptor[] disconnectInterceptors = new Interceptor[0];

    private EventInterceptor[] eventInterceptors = new EventInterceptor[0];

    /**
     * The TLS protocols and cipher suites a secure connection may use; null leaves the JDK's.
     */
    private String[] nettyProtocols;

    private String[] nettyCiphers;

    public Interceptor[] getConnectInterceptors() {
        return connectInterceptors;
    }

    /**
     * Run for each client that connects to any namespace, before the namespace's own listeners.
     */
    public void setConnectInterceptors(Interceptor[] connectInterceptors) {
        this.connectInterceptors = connectInterceptors;
    }

    public Interceptor[] getDisconnectInterceptors() {
        return disconnectInterceptors;
    }

    /**
     * Run for each client that disconnects from any namespace, before the namespace's own listeners.
     */
    public void setDisconnectInterceptors(Interceptor[] disconnectInterceptors) {
        this.disconnectInterceptors = disconnectInterceptors;
    }

    public EventInterceptor[] getEventInterceptors() {
        return eventInterceptors;
    }

    /**
     * Run for each event of any namespace, after its listeners.
     */
    public void setEventInterceptors(EventInterceptor[] eventInterceptors) {
        this.eventInterceptors = eventInterceptors;
    }

    public String[] getNettyProtocols() {
        return nettyProtocols;
    }

    public void setNettyProtocols(String[] nettyProtocols) {
        this.nettyProtocols = nettyProtocols;
    }

    public String[] getNettyCiphers() {
        return nettyCiphers;
    }

    public void setNettyCiphers(String[] nettyCiphers) {
        this.nettyCiphers = nettyCiphers;
    }

    /**
     * The headers that cross-origin requests may send; upstream names it allowHeaders.
     */
    public void setAccessControlAllowHeaders(String allowHeaders) {
        setAllowHeaders(allowHeaders);
    }
}
