package com.fr.invoke;

/**
 * Finds a class by name.
 */
public interface ClassFinder {

    Class<?> classForName(String cls) throws ClassNotFoundException;
}
