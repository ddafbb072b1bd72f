package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * LOG(number[, base]): the logarithm of a positive number to the base, 10 when omitted.
 */
public class LOGFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        Double number = FuncUtils.toDouble(args[0]);
        Double base = args.length > 1 ? FuncUtils.toDouble(args[1]) : Double.valueOf(10);
        if (number == null || base == null || number <= 0 || base <= 0 || base == 1) {
            return Primitive.ERROR_VALUE;
        }
        double log = base == 10 ? Math.log10(number) : Math.log(number) / Math.log(base);
        // a quotient of two logarithms is rounded to 15 digits, so that LOG(59049,9) is 5, not 4.999999999999999
        return FuncUtils.number(base == 10 || !Double.isFinite(log) ? log
                : new BigDecimal(log).round(new MathContext(15)).doubleValue());
    }
}
