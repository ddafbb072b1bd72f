/*
 * Exposes LOG10 as a formula function whose run returns the result of a single static LOG10Func,
 * filed under the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.LOG10Func;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class LOG10 extends AbstractFunction {
    private static final LOG10Func LOG10FUNC = new LOG10Func();

    @Override
    public Object run(Object[] values) {
        return LOG10FUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
