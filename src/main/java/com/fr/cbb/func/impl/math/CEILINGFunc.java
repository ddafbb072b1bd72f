package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.RoundingMode;

/**
 * CEILING(number[, significance]): rounds the number away from zero (up by its absolute value) to the
 * nearest multiple of the significance, 1 when omitted; the sign of the significance does not matter, and
 * a significance of 0 gives 0.
 */
public class CEILINGFunc {

    public Object call(Object[] args) {
        return FuncUtils.roundToMultiple(args, RoundingMode.CEILING);
    }
}
