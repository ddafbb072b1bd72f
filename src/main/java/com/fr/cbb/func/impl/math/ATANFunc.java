package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * ATAN(number): the arctangent of a number, in radians from -pi/2 to pi/2.
 */
public class ATANFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::atan);
    }
}
