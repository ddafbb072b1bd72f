/*
 * Exposes INT as a formula function that forwards its arguments to a single shared INTFunc and
 * reports itself in the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.INTFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class INT extends AbstractFunction {
    private static final INTFunc INTFUNC = new INTFunc();

    @Override
    public Object run(Object[] values) {
        return INTFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
