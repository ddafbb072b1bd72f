/*
 * Forwards each run call's arguments to one static SQRTFunc shared by all SQRT objects and returns
 * its result, reporting the category Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.SQRTFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 开平方根函数
 */
@CBBFunc
public class SQRT extends AbstractFunction {
    private static final SQRTFunc SQRTFUNC = new SQRTFunc();

    public Object run(final Object[] arguments) {
        return SQRTFUNC.call(arguments);
    }


    public Function.Type getType() {
        return Function.MATH;
    }
}
