package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * RAND(): a random number, evenly spread over [0, 1).
 */
public class RANDFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 0, 0);
        if (error != null) {
            return error;
        }
        return Math.random();
    }
}
