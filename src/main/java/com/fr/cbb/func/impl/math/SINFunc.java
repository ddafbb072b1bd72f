package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * SIN(number): the sine of an angle given in radians.
 */
public class SINFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::sin);
    }
}
