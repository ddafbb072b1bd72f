package com.fr.data.util.function;

import java.io.Serializable;

/**
 * Works a value out of the data of a group (a sum, a count...): it is given the values one by one.
 * Its class name ends in "Function", which the display names are made from.
 */
public interface DataFunction extends Cloneable, Serializable {

    void addData(Object value);

    Object getResult();

    void reset();
}
