/*
 * Exposes MOD as a formula function: run returns what one static MODFunc computes from the
 * arguments, under the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.MODFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class MOD extends AbstractFunction {
    private static final MODFunc MODFUNC = new MODFunc();

    @Override
    public Object run(Object[] values) {
        return MODFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
