package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.BigDecimal;

/**
 * SUM(number1, number2, ...): the sum of the numbers; arrays add their elements, and empty values, texts
 * that are no numbers, booleans and dates are skipped.
 */
public class SUMFunc {

    public Object call(Object[] args) {
        return FuncUtils.aggregate(args, BigDecimal::add);
    }
}
