package com.fr.stable.script;

import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import antlr.ANTLRException;

/**
 * Evaluates formulas. It holds parameters, name spaces and attributes, and resolves the names a
 * formula uses.
 *
 * <p>{@code eval} gives the raw result of a node; {@code evalValue} gives that result converted to
 * a plain value by {@link CalculatorProviderContext#getValueConverter()}.
 */
public interface CalculatorProvider {

    /**
     * Parses and evaluates a formula text (a leading "=" is allowed). A formula that does not
     * parse gives a UtilEvalError whose cause is the parse error.
     */
    Object evalValue(String formula) throws UtilEvalError;

    Object evalValue(Node node) throws UtilEvalError;

    Object evalValue(FormulaProvider formula) throws UtilEvalError;

    Object eval(Node node) throws UtilEvalError;

    Object eval(FormulaProvider formula) throws UtilEvalError;

    /**
     * Parses a formula text (a leading "=" is allowed).
     */
    Expression parse(String formula) throws ANTLRException;

    /**
     * Sets a parameter seen by formulas as {@code $name} or {@code name}.
     */
    void set(String name, Object value);

    void remove(String name);

    /**
     * Adds a name space, asked before those added earlier.
     */
    void pushNameSpace(NameSpace nameSpace);

    void removeNameSpace(NameSpace nameSpace);

    /**
     * The value of a variable: parameters first, then the name spaces; null when nothing knows it.
     */
    Object resolveVariable(Object name);

    /**
     * The function of that name, bound to this calculator, or null when there is none.
     */
    Function resolveMethod(String name);

    Object getAttribute(CalculatorKey key);

    void setAttribute(CalculatorKey key, Object value);

    CellLocator getLocator();
}
