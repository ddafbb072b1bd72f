package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * The root of a parsed formula: it wraps the top node of the formula.
 */
public final class Expression implements Node {

    private static final long serialVersionUID = 1L;

    private final Node conditionalExpression;

    public Expression(Node conditionalExpression) {
        this.conditionalExpression = conditionalExpression;
    }

    /**
     * The top node of the formula.
     */
    public Node getConditionalExpression() {
        return conditionalExpression;
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return conditionalExpression.eval(calculator);
    }

    @Override
    public Node[] getChildren() {
        return new Node[]{conditionalExpression};
    }

    @Override
    public String getExpression() {
        return conditionalExpression.getExpression();
    }

    @Override
    public String toString() {
        return getExpression();
    }
}
