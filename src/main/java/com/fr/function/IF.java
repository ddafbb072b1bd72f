/*
 * Picks one of two argument nodes by a condition, evaluating nodes itself through the embedded
 * calculator so only the chosen branch is computed. Fewer than three nodes give ERROR_NAME and a
 * missing calculator gives Primitive.NULL.
 */
package com.fr.function;

import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.EssentialUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

public class IF extends CalculatorEmbeddedFunction {

    public Object evalExpression(Node nodes[]) throws UtilEvalError {
        if(nodes.length < 3) {
            return Primitive.ERROR_NAME;
        }

        CalculatorProvider calculator = this.getCalculatorProvider();
        if(calculator == null) {
            return Primitive.NULL;
        }
        Object tmp = calculator.evalValue(nodes[0]);
        if(tmp instanceof Boolean) {
            if(((Boolean)tmp).booleanValue()) {
                return calculator.eval(nodes[1]);
            }
        } else if(Boolean.parseBoolean(EssentialUtils.objectToString(tmp))) {
            return calculator.eval(nodes[1]);
        }
        return calculator.eval(nodes[2]);
    }

    public Type getType() {
        return LOGIC;
    }

}
