package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * COS(number): the cosine of an angle given in radians.
 */
public class COSFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::cos);
    }
}
