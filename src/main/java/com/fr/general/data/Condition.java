package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A filter condition over the rows of a data model.
 */
public interface Condition extends XMLable {

    /**
     * @return the names (parameters, cells) that the condition depends on
     */
    String[] dependence(CalculatorProvider calculator);

    @Override
    Object clone() throws CloneNotSupportedException;
}
