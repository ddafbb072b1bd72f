package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * TOINTEGER(text): the numeric text as an integer, its fraction cut off (a Long when it is too large for
 * an int); the value error when it is no number.
 */
public class TOINTEGERFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        BigDecimal number = TODOUBLEFunc.number(args[0]);
        if (number == null) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(number.setScale(0, RoundingMode.DOWN));
    }
}
