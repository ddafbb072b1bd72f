package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * POWER(number, power): the number raised to the power.
 */
public class POWERFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        Double number = FuncUtils.toDouble(args[0]);
        Double power = FuncUtils.toDouble(args[1]);
        if (number == null || power == null) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(Math.pow(number, power));
    }
}
