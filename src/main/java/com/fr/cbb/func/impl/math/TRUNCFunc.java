package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.RoundingMode;

/**
 * TRUNC(number[, digits]): cuts the number toward zero to an integer, or to the digits after the point
 * when given (negative digits cut left of the point).
 */
public class TRUNCFunc {

    public Object call(Object[] args) {
        return FuncUtils.roundToDigits(args, RoundingMode.DOWN);
    }
}
