package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * PROMOTION(value, base): the growth of the value over the base as a ratio, (value - base) / base;
 * PROMOTION(120, 100) is 0.2. A base of 0 gives the value error.
 */
public class PROMOTIONFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        BigDecimal value = FuncUtils.toDecimal(args[0]);
        BigDecimal base = FuncUtils.toDecimal(args[1]);
        if (value == null || base == null || base.signum() == 0) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(value.subtract(base).divide(base, MathContext.DECIMAL64));
    }
}
