package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * ASIN(number): the arcsine of a number in [-1, 1], in radians from -pi/2 to pi/2.
 */
public class ASINFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::asin);
    }
}
