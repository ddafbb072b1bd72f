package com.fr.cbb.func.impl.other;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * NVL(value1, value2, ...): the first value that is not empty (as ISNULL tells), the formula null when all
 * are.
 */
public class NVLFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, -1);
        if (error != null) {
            return error;
        }
        for (Object value : args) {
            if (!FuncUtils.isEmpty(value)) {
                return value;
            }
        }
        return Primitive.NULL;
    }
}
