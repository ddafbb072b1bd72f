package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * COUNT(value1, value2, ...): the number of values that are not empty; arrays count their elements.
 */
public class COUNTFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, -1);
        if (error != null) {
            return error;
        }
        int count = 0;
        for (Object o : FuncUtils.flatten(args)) {
            if (!FuncUtils.isEmpty(o)) {
                count++;
            }
        }
        return count;
    }
}
