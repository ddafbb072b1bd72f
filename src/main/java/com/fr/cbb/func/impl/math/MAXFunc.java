package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.BigDecimal;

/**
 * MAX(number1, number2, ...): the largest of the numbers, arrays flattened, values that are no numbers
 * skipped (as SUM does); 0 when there is no number.
 */
public class MAXFunc {

    public Object call(Object[] args) {
        return FuncUtils.aggregate(args, BigDecimal::max);
    }
}
