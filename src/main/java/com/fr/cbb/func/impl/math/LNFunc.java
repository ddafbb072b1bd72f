package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * LN(number): the natural logarithm of a positive number.
 */
public class LNFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, x -> x > 0 ? Math.log(x) : Double.NaN);
    }
}
