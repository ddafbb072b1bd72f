package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * ACOS(number): the arccosine of a number in [-1, 1], in radians from 0 to pi.
 */
public class ACOSFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::acos);
    }
}
