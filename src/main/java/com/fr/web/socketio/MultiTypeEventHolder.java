package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.MultiTypeEventListener;

/**
 * A listener of one event of a namespace, whose arguments are read as one type each; added under
 * {@link MultiTypeEventKey}.
 */
public interface MultiTypeEventHolder extends NamespaceHolder {

    String getEventName();

    MultiTypeEventListener getMultiTypeEventListener();

    Class<?>[] getMultiDataTypes();
}
