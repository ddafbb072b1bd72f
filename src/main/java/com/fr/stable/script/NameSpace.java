package com.fr.stable.script;

/**
 * A source of names for formulas: variables (parameters, cells) and functions. A calculator asks
 * its name spaces in turn; null means "not known here".
 */
public interface NameSpace {

    /**
     * The value of a variable. The name is usually a String such as "$p" or "p", or a ColumnRow
     * for a cell reference.
     */
    Object getVariable(Object varName, CalculatorProvider calculator);

    /**
     * The function of the given name, or null.
     */
    Function getMethod(Object methodName, CalculatorProvider calculator);
}
