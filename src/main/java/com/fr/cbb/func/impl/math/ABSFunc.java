package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * ABS(number): the absolute value of a number.
 */
public class ABSFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::abs);
    }
}
