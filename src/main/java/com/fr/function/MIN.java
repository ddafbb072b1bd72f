/*
 * Exposes MIN as a formula function, delegating run to a single static MINFunc and reporting the
 * MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.MINFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class MIN extends AbstractFunction {
    private static final MINFunc MINFUNC = new MINFunc();

    @Override
    public Object run(Object[] values) {
        return MINFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
