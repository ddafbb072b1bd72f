package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.RoundingMode;

/**
 * ROUND(number[, digits]): rounds the number to the digits after the point (0 when omitted, negative
 * to round left of the point), halves away from zero: ROUND(2.345, 2) is 2.35.
 */
public class ROUNDFunc {

    public Object call(Object[] args) {
        return FuncUtils.roundToDigits(args, RoundingMode.HALF_UP);
    }
}
