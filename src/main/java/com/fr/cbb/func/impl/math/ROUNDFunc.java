package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * ROUND(number[, digits]): rounds the number to the digits after the point (0 when omitted, negative
 * to round left of the point), halves away from zero: ROUND(2.345, 2) is 2.35.
 */
public class ROUNDFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        BigDecimal number = FuncUtils.toDecimal(args[0]);
        Integer digits = args.length > 1 ? FuncUtils.toInt(args[1]) : Integer.valueOf(0);
        if (number == null || digits == null) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(number.setScale(digits, RoundingMode.HALF_UP));
    }
}
