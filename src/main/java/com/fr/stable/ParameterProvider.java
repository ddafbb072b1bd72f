package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * A named parameter of a query or formula, with its value (a plain value or a formula).
 */
public interface ParameterProvider extends XMLable {

    String getName();

    Object getValue();

    void setValue(Object value);
}
