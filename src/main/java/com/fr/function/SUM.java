/*
 * Passes each run call's arguments to one static SUMFunc shared by all SUM objects and returns its
 * result, reporting the category Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.SUMFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 求和函数
 */
@CBBFunc
public class SUM extends AbstractFunction {
    private static final SUMFunc SUMFUNC = new SUMFunc();

    public Object run(final Object[] arguments) {
        return SUMFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
