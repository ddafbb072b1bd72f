package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * TRUNC(number[, digits]): cuts the number toward zero to an integer, or to the digits after the point
 * when given (negative digits cut left of the point).
 */
public class TRUNCFunc {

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
        return FuncUtils.number(number.setScale(digits, RoundingMode.DOWN));
    }
}
