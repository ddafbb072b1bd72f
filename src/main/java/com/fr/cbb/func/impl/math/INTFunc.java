package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * INT(number): rounds the number down to the nearest integer (INT(-2.5) is -3).
 */
public class INTFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        BigDecimal number = FuncUtils.toDecimal(args[0]);
        if (number == null) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(number.setScale(0, RoundingMode.FLOOR));
    }
}
