package com.fr.serialization;

import com.fr.stable.Filter;

/**
 * A serializer that {@link SerializerSummary} chooses by the objects it accepts; its mark is
 * written before the object, so the reading side finds the same serializer.
 */
public interface CommonSerializer<T> extends Serializer<T>, Filter<Object> {

    /**
     * The name written ahead of the serialized object.
     */
    String mark();

    @Override
    boolean accept(Object object);
}
