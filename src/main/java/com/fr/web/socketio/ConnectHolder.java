package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.ConnectListener;

/**
 * A listener of the clients that connect to a namespace; added under {@link ConnectKey}.
 */
public interface ConnectHolder extends NamespaceHolder {

    ConnectListener getConnectListener();
}
