package com.fr.cbb.func.impl.other;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * ISNULL(value): true when the value is empty: null, an empty text or an empty array.
 */
public class ISNULLFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        return FuncUtils.isEmpty(args[0]);
    }
}
