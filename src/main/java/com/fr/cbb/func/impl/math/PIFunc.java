package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * PI([number]): pi, multiplied by the number when one is given.
 */
public class PIFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 0, 1);
        if (error != null) {
            return error;
        }
        if (args.length == 0) {
            return Math.PI;
        }
        Double factor = FuncUtils.toDouble(args[0]);
        return factor == null ? Primitive.ERROR_VALUE : FuncUtils.number(Math.PI * factor);
    }
}
