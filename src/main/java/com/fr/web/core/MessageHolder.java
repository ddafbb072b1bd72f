package com.fr.web.core;

/**
 * The slot of the message file that a session's message is written to, and that message.
 */
public class MessageHolder<T> {

    private final int index;
    private T message;

    public MessageHolder(int index, T message) {
        this.index = index;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
