package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A call on a data set, written source.fn(args), such as ds1.select(name). The calculator's name
 * spaces are asked for this node as a variable; with none that knows it, the result is
 * {@link Primitive#ERROR_NAME}.
 */
public class DatasetFunctionCall extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final String sourceName;
    private final String fnName;
    private final Node[] arguments;

    public DatasetFunctionCall(String text, String sourceName, String fnName, Node[] arguments) {
        super(text);
        this.sourceName = sourceName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments.clone();
    }

    @Override
    public Node[] getChildren() {
        return arguments.clone();
    }

    @Override
    public Object eval(CalculatorProvider calculator) {
        Object value = calculator.resolveVariable(this);
        return value == null ? Primitive.ERROR_NAME : value;
    }
}
