package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * A node of a parsed formula.
 */
public interface Node extends Serializable {

    /**
     * The result of this node; cell and parameter look-ups go through the calculator.
     */
    Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * The nodes directly below this one, in source order; empty for a leaf.
     */
    Node[] getChildren();

    /**
     * The formula text of this node, without the leading "=".
     */
    String getExpression();
}
