package com.fr.general;

import java.io.Serializable;

/**
 * A kind of recorded task, identified by a unique short mark.
 */
public interface RecordType extends Serializable {

    /**
     * The unique mark of the type.
     */
    short getTypeMark();

    /**
     * The text shown for the type.
     */
    String getTypeString();

    /**
     * The product the type belongs to, empty when it is not classified.
     */
    String getProductType();
}
