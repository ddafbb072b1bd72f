package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.BigDecimal;

/**
 * MIN(number1, number2, ...): the smallest of the numbers, arrays flattened, values that are no numbers
 * skipped (as SUM does); 0 when there is no number.
 */
public class MINFunc {

    public Object call(Object[] args) {
        return FuncUtils.aggregate(args, BigDecimal::min);
    }
}
