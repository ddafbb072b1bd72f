package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * An array written in braces, such as {1,2,3}.
 */
public class ArrayExpression extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final Node[] items;

    public ArrayExpression(String text, Node[] items) {
        super(text);
        this.items = items;
    }

    @Override
    public Node[] getChildren() {
        return items.clone();
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        FArray array = new FArray();
        for (Node item : items) {
            array.add(calculator.evalValue(item));
        }
        return array;
    }
}
