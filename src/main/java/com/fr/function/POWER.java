/*
 * Exposes POWER as a formula function: the argument array goes unchanged to one static POWERFunc,
 * and the category is MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.POWERFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class POWER extends AbstractFunction {
    private static final POWERFunc POWERFUNC = new POWERFunc();

    @Override
    public Object run(Object[] values) {
        return POWERFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
