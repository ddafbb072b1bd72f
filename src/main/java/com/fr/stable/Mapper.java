package com.fr.stable;

/**
 * Turns one item of a list into another value.
 */
public interface Mapper {

    /**
     * @param index the position of the item in the list
     * @param item  the item
     * @return the value that replaces the item in the result
     */
    Object map(int index, Object item);
}
