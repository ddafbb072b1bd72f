package com.fr.stable;

/**
 * An object that stands for another one defined elsewhere and known by its name, such as a
 * connection that refers to a configured connection.
 */
public interface NameReference {

    /**
     * The name of the referenced object.
     */
    String getName();
}
