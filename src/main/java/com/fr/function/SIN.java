package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.SINFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 正弦函数
 */
@CBBFunc
public class SIN extends AbstractFunction {

    /**
     * Calls go to one shared SINFunc instance; this class fixes the category as MATH.
     */
    private static final SINFunc SINFUNC = new SINFunc();

    public Object run(final Object[] arguments) {
        return SINFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
