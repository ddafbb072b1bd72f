/*
 * Exposes RADIANS as a formula function whose run delegates to a single static RADIANSFunc, with
 * the category given as MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.RADIANSFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class RADIANS extends AbstractFunction {
    private static final RADIANSFunc RADIANSFUNC = new RADIANSFunc();

    @Override
    public Object run(Object[] values) {
        return RADIANSFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
