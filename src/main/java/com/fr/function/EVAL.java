/*
 * Evaluates formula text at run time: only the first argument is used, converted with toString and
 * handed to the current calculator, and an empty argument list gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

public class EVAL extends AbstractFunction {
    public EVAL() {
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object formular = args[0];
            CalculatorProvider ev = this.getCalculatorProvider();
            Object rs = null;
            if (ev != null && formular != null) {
                try {
                    rs = ev.evalValue(formular.toString());
                } catch (UtilEvalError evalError) {
                    this.log(evalError.getMessage(), evalError);
                }
            }

            // A null argument, a missing calculator, a logged evaluation error or a null result
            // all come back as Primitive.NULL.
            return rs == null ? Primitive.NULL : rs;
        }
    }

    public Type getType() {
        return OTHER;
    }
}
