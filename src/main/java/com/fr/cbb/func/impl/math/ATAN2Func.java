package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * ATAN2(x, y): the angle in radians, from -pi to pi, between the x axis and the line from the origin to
 * the point (x, y), as the spreadsheet function; the value error when both are 0.
 */
public class ATAN2Func {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        Double x = FuncUtils.toDouble(args[0]);
        Double y = FuncUtils.toDouble(args[1]);
        if (x == null || y == null || x == 0 && y == 0) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(Math.atan2(y, x));
    }
}
