package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * EXP(number): e raised to the power of the number.
 */
public class EXPFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::exp);
    }
}
