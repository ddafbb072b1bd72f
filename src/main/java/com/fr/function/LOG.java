/*
 * Exposes LOG as a formula function: the arguments are passed unchanged to one shared LOGFunc, and
 * the category is MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.LOGFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class LOG extends AbstractFunction {
    private static final LOGFunc LOGFUNC = new LOGFunc();

    @Override
    public Object run(Object[] values) {
        return LOGFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
