package com.fr.serialization;

/**
 * No serializer accepts the object, or none is known under the mark read from the stream.
 */
public class SerializerNotFoundException extends Exception {

    private static final long serialVersionUID = -1736503283862207371L;

    public SerializerNotFoundException() {
        super("No serializer found for the mark read.");
    }

    public SerializerNotFoundException(Object object) {
        super("No serializer found for " + (object == null ? null : object.getClass().getName()) + ".");
    }
}
