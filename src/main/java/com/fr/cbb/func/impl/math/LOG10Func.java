package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * LOG10(number): the base-10 logarithm of a positive number.
 */
public class LOG10Func {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, x -> x > 0 ? Math.log10(x) : Double.NaN);
    }
}
