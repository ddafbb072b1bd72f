package com.fr.config.utils;

/**
 * The base of the objects that a configuration keeps as values, each holding its settings in
 * its own holders.
 */
public class UniqueKey implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
