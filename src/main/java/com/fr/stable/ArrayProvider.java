package com.fr.stable;

import com.fr.stable.xml.XMLWriter;

/**
 * An array value of the formula engine.
 */
public interface ArrayProvider extends XMLWriter {

    int length();

    Object elementAt(int index);
}
