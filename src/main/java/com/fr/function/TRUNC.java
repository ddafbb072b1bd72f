/*
 * Exposes a math formula function by handing the argument array unchanged to one shared TRUNCFunc
 * instance and returning its result, and reports the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.TRUNCFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 数学与三角函数
 *
 * 将数值变成整数。
 */
@CBBFunc
public class TRUNC extends AbstractFunction {

    private static final TRUNCFunc TRUNCFUNC = new TRUNCFunc();

    @Override
    public Object run(Object[] args) {
        return TRUNCFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return MATH;
    }
}
