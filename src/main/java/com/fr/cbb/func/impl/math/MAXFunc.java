package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.BigDecimal;

/**
 * MAX(number1, number2, ...): the largest of the numbers, arrays flattened, values that are no numbers
 * skipped (as SUM does); 0 when there is no number.
 */
public class MAXFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, -1);
        if (error != null) {
            return error;
        }
        BigDecimal best = null;
        for (Object o : FuncUtils.flatten(args)) {
            BigDecimal d = FuncUtils.aggregateDecimal(o);
            if (d != null && (best == null || d.compareTo(best) > 0)) {
                best = d;
            }
        }
        return best == null ? 0 : FuncUtils.number(best);
    }
}
