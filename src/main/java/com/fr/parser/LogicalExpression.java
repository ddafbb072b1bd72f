package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * &amp;&amp; and ||. The right operand is evaluated only when the left one does not decide.
 */
public class LogicalExpression extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final Node left;
    private final boolean and;
    private final Node right;

    public LogicalExpression(String text, Node left, boolean and, Node right) {
        super(text);
        this.left = left;
        this.and = and;
        this.right = right;
    }

    @Override
    public Node[] getChildren() {
        return new Node[]{left, right};
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object a = calculator.evalValue(left);
        if (Operators.isError(a)) {
            return a;
        }
        boolean first = Operators.toBoolean(a);
        if (first != and) {
            return first;
        }
        Object b = calculator.evalValue(right);
        return Operators.isError(b) ? b : Operators.toBoolean(b);
    }
}
