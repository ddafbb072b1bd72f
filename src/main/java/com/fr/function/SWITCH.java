/*
 * Gets unevaluated nodes and compares exps[0] with each case node at odd positions through an "="
 * RelationExpression. It evaluates and returns only the node after the first case that is Boolean
 * true, so other result nodes are never evaluated.
 */
package com.fr.function;

import com.fr.log.FineLoggerFactory;
import com.fr.parser.RelationExpression;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * switch 一个值,逐个和case值比较,当有匹配则执行相应语句
 */
public class SWITCH extends CalculatorEmbeddedFunction {

    public Object evalExpression(final Node[] exps) throws UtilEvalError {
        int len = exps.length;
        if(len < 2) {
            return Primitive.ERROR_NAME;
        }

        CalculatorProvider provider = getCalculatorProvider();
        if(provider != null) {
            // SWITCH(x, 1, "a", 2, "b") tests x=1 at i=1 and returns "a" on a match, then tests
            // x=2 at i=3.
            for (int i = 1; i < len; i += 2) {
                Object result = provider.evalValue(RelationExpression.create(exps[0], "=", exps[i]));
                if(result instanceof Boolean && (Boolean)result) {
                    // A matching case with no result node after it skips the return; the loop then
                    // ends, and the warning below is logged.
                    if(i + 1 < len) {
                        return provider.eval(exps[i + 1]);
                    }
                }
            }
        }

        // Reached when nothing matched, when there is no provider, or when the matching case had
        // no result node.
        FineLoggerFactory.getLogger().warn("switch can not match any condition, please check");
        return Primitive.NULL;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }
}
