package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An object that is read from and written to XML, and that can be cloned.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {

    /**
     * Returns a copy of this object.
     *
     * @return the copy
     * @throws CloneNotSupportedException if the object cannot be copied
     */
    Object clone() throws CloneNotSupportedException;
}
