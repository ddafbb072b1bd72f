package com.fr.stable;

/**
 * A Cloneable whose clone method is public, so a copy can be made through the interface.
 */
public interface FCloneable extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
