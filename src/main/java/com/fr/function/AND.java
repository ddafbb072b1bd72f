/*
 * Computes a logical AND, evaluating each argument node itself through the embedded calculator.
 * Booleans combine directly, arrays contribute only their Boolean elements and other values are
 * skipped, so input with no Boolean at all leaves the result true.
 */
package com.fr.function;

import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.ArrayProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

public class AND extends CalculatorEmbeddedFunction {

    public Object evalExpression(Node nodes[]) throws UtilEvalError {
        boolean result = true;
        Object tmp;
        CalculatorProvider calculator = this.getCalculatorProvider();
        // With no calculator nothing can be evaluated, so true is returned without looking at the
        // nodes.
        if (calculator == null) {
            return result;
        }
        for (Node node : nodes) {
            tmp = calculator.evalValue(node);
            if (tmp instanceof Boolean) {
                result = result && (Boolean) tmp;
                // A false scalar argument stops the loop, so later nodes are never evaluated.
                if (!result) {
                    break;
                }
            } else if (tmp instanceof ArrayProvider) {
                ArrayProvider array = (ArrayProvider) tmp;
                for (int j = 0, cl = array.length(); j < cl; j++) {
                    tmp = array.elementAt(j);
                    if (tmp instanceof Boolean) {
                        result = result && (Boolean) tmp;
                        // This only leaves the element loop; later nodes are still evaluated but
                        // can no longer restore true.
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public Type getType() {
        return LOGIC;
    }

}
