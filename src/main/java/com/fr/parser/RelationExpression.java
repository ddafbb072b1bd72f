package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A comparison: = (or ==), &lt;&gt; (or !=), &lt;, &gt;, &lt;=, &gt;=. It gives a Boolean, or an
 * array of them for an array operand.
 */
public class RelationExpression extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final Node left;
    private final String op;
    private final Node right;

    public RelationExpression(String text, Node left, String op, Node right) {
        super(text);
        this.left = left;
        this.op = op;
        this.right = right;
    }

    /**
     * A comparison of two nodes built outside the parser.
     */
    public static RelationExpression create(Node left, String op, Node right) {
        return new RelationExpression(left.getExpression() + op + right.getExpression(), left, op, right);
    }

    @Override
    public Node[] getChildren() {
        return new Node[]{left, right};
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return Operators.relation(op, calculator.evalValue(left), calculator.evalValue(right));
    }
}
