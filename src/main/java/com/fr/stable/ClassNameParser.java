package com.fr.stable;

/**
 * Rewrites a class name read from a file before the class is loaded, for example to map a class
 * that has moved to its new package.
 */
public interface ClassNameParser {

    String parse(String className);
}
