package com.fr.data.impl.dependence;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * Works out what a formula built on one function depends on (such as the widgets a data set
 * function reads).
 */
public interface FormulaReDependenceParser {

    /**
     * The function name the parser handles, in any case.
     */
    String name();

    /**
     * The names the function call depends on.
     *
     * @param node the function call node, or null
     */
    String[] dependence(CalculatorProvider provider, Node node);
}
