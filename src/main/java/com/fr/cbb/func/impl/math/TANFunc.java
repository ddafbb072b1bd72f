package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * TAN(number): the tangent of an angle given in radians.
 */
public class TANFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::tan);
    }
}
