/*
 * Forwards each run call to one static TANFunc shared by all TAN objects and returns its result
 * unchanged, reporting the category Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.TANFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 正切函数
 */
@CBBFunc
public class TAN extends AbstractFunction {

    private static final TANFunc TANFUNC = new TANFunc();

    public Object run(final Object[] arguments) {
        return TANFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
