package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name standing for a value: a parameter such as {@code $p} (the "$" is part of the name) or a
 * bare name. An unknown name gives {@link Primitive#NULL}.
 */
public class VariableName extends AbstractNode {

    private static final long serialVersionUID = 1L;

    public VariableName(String name) {
        super(name);
    }

    public String getName() {
        return getExpression();
    }

    /**
     * True for a {@code $} parameter.
     */
    public boolean isParameter() {
        return getName().startsWith("$");
    }

    @Override
    public Object eval(CalculatorProvider calculator) {
        Object value = calculator.resolveVariable(getName());
        return value == null ? Primitive.NULL : value;
    }
}
