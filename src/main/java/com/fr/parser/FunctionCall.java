package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A call NAME(args). The calculator finds the function; the function receives the argument nodes
 * unevaluated. An unknown name gives {@link Primitive#ERROR_NAME}.
 */
public class FunctionCall extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Node[] arguments;

    public FunctionCall(String text, String name, Node[] arguments) {
        super(text);
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    @Override
    public Node[] getChildren() {
        return arguments.clone();
    }

    @Override
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Function function = calculator.resolveMethod(name);
        if (function == null) {
            return Primitive.ERROR_NAME;
        }
        return function.evalExpression(arguments.clone());
    }
}
