package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

import java.math.RoundingMode;

/**
 * FLOOR(number[, significance]): rounds the number toward zero (down by its absolute value) to the
 * nearest multiple of the significance, 1 when omitted; the sign of the significance does not matter, and
 * a significance of 0 gives 0.
 */
public class FLOORFunc {

    public Object call(Object[] args) {
        return FuncUtils.roundToMultiple(args, RoundingMode.DOWN);
    }
}
