package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;

/**
 * A constant: a number, a string or a boolean.
 */
public class Literal extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public Literal(String text, Object value) {
        super(text);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public Object eval(CalculatorProvider calculator) {
        return value;
    }
}
