package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * CEILING(number[, significance]): rounds the number away from zero (up by its absolute value) to the
 * nearest multiple of the significance, 1 when omitted; the sign of the significance does not matter, and
 * a significance of 0 gives 0.
 */
public class CEILINGFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        BigDecimal number = FuncUtils.toDecimal(args[0]);
        BigDecimal significance = args.length > 1 ? FuncUtils.toDecimal(args[1]) : BigDecimal.ONE;
        if (number == null || significance == null) {
            return Primitive.ERROR_VALUE;
        }
        if (significance.signum() == 0 || number.signum() == 0) {
            return 0;
        }
        BigDecimal step = significance.abs();
        BigDecimal times = number.abs().divide(step, 0, RoundingMode.CEILING);
        BigDecimal result = times.multiply(step);
        return FuncUtils.number(number.signum() < 0 ? result.negate() : result);
    }
}
