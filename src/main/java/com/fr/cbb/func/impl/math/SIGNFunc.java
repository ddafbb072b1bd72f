package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;

/**
 * SIGN(number): 1 for a positive number, -1 for a negative one, 0 for zero.
 */
public class SIGNFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        BigDecimal number = FuncUtils.toDecimal(args[0]);
        return number == null ? Primitive.ERROR_VALUE : (Object) number.signum();
    }
}
