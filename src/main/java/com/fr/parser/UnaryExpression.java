package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A sign (- or +) or a logical not (!) before an operand.
 */
public class UnaryExpression extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final char op;
    private final Node operand;

    public UnaryExpression(String text, char op, Node operand) {
        super(text);
        this.op = op;
        this.operand = operand;
    }

    @Override
    public Node[] getChildren() {
        return new Node[]{operand};
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object value = calculator.evalValue(operand);
        switch (op) {
            case '-':
                return Operators.negate(value);
            case '+':
                return Operators.plus(value);
            default:
                return Operators.not(value);
        }
    }
}
