/*
 * Exposes MAX as a formula function: run forwards the whole argument array to one static MAXFunc,
 * and getType answers MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.MAXFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class MAX extends AbstractFunction {
    private static final MAXFunc MAXFUNC = new MAXFunc();

    @Override
    public Object run(Object[] values) {
        return MAXFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
