package com.fr.common.annotations.constant;

/**
 * What a {@link com.fr.common.annotations.Compatible} type must keep compatible.
 */
public enum CompatibleType {
    /**
     * Its serialized form: instances written by older versions must still deserialize.
     */
    SERIALIZED
}
