/*
 * Exposes LN as a formula function that delegates run to a single static LNFunc instance and
 * reports the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.LNFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class LN extends AbstractFunction {
    private static final LNFunc LNFUNC = new LNFunc();

    @Override
    public Object run(Object[] values) {
        return LNFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
