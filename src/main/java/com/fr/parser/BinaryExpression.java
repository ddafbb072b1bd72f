package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * Arithmetic (+ - * / ^) and the text join (&amp;) of two operands.
 */
public class BinaryExpression extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final Node left;
    private final char op;
    private final Node right;

    public BinaryExpression(String text, Node left, char op, Node right) {
        super(text);
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public Node[] getChildren() {
        return new Node[]{left, right};
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return Operators.arithmetic(op, calculator.evalValue(left), calculator.evalValue(right));
    }
}
