package com.fr.web.socketio;

/**
 * Something another part adds to the web socket server, in a namespace.
 */
public interface NamespaceHolder {

    /**
     * The namespace, such as "/system"; empty for the server's default namespace.
     */
    String getNamespace();
}
