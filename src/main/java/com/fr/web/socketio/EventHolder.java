package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.DataListener;

/**
 * A listener of one event of a namespace, whose data is read as one type; added under
 * {@link EventKey}.
 */
public interface EventHolder<T> extends NamespaceHolder {

    String getEventName();

    Class<T> getDataType();

    DataListener<T> getDataListener();
}
