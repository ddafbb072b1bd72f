/*
 * Exposes RAND as a formula function, forwarding the argument array to one shared RANDFunc and
 * reporting the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.RANDFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class RAND extends AbstractFunction {
    private static final RANDFunc RANDFUNC = new RANDFunc();

    @Override
    public Object run(Object[] values) {
        return RANDFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
