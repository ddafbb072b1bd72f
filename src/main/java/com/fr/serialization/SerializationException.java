package com.fr.serialization;

/**
 * A serializer failed; the message names the serializer, the cause tells why.
 */
public class SerializationException extends Exception {

    private static final long serialVersionUID = 2370447016428870781L;

    public SerializationException(String message) {
        super(message);
    }
}
