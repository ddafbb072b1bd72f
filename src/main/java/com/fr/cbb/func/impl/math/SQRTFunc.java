package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * SQRT(number): the positive square root of a number that is not negative.
 */
public class SQRTFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, x -> x >= 0 ? Math.sqrt(x) : Double.NaN);
    }
}
