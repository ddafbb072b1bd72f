package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.DisconnectListener;

/**
 * A listener of the clients that disconnect from a namespace; added under {@link DisconnectKey}.
 */
public interface DisconnectHolder extends NamespaceHolder {

    DisconnectListener getDisconnectListener();
}
