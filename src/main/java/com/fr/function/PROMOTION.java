/*
 * Exposes PROMOTION as a formula function that hands all arguments to one shared PROMOTIONFunc and
 * reports itself under MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.PROMOTIONFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class PROMOTION extends AbstractFunction {
    private static final PROMOTIONFunc PROMOTIONFUNC = new PROMOTIONFunc();

    @Override
    public Object run(Object[] values) {
        return PROMOTIONFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
