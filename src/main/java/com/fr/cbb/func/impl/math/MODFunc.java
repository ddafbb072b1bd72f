package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;

/**
 * MOD(number, divisor): the remainder of the division; it takes the sign of the divisor (MOD(-7, 3) is 2).
 * A divisor of 0 gives the value error.
 */
public class MODFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        BigDecimal number = FuncUtils.toDecimal(args[0]);
        BigDecimal divisor = FuncUtils.toDecimal(args[1]);
        if (number == null || divisor == null || divisor.signum() == 0) {
            return Primitive.ERROR_VALUE;
        }
        BigDecimal rest = number.remainder(divisor);
        if (rest.signum() != 0 && rest.signum() != divisor.signum()) {
            rest = rest.add(divisor);
        }
        return FuncUtils.number(rest);
    }
}
