package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.time.LocalDate;

/**
 * TODAY(): the current date, at 00:00.
 */
public class TODAYFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 0, 0);
        if (error != null) {
            return error;
        }
        return FuncUtils.toDate(LocalDate.now().atStartOfDay());
    }
}
