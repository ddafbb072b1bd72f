package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Date;

/**
 * NOW(): the current date and time.
 */
public class NOWFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 0, 0);
        if (error != null) {
            return error;
        }
        return new Date();
    }
}
