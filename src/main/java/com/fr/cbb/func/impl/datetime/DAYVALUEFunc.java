package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Date;

/**
 * DAYVALUE(date): the whole day number of the date as a spreadsheet counts it, days since 1899-12-30
 * (2024-01-01 is 45292); the time of day is ignored. Differences of two give the days between.
 */
public class DAYVALUEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Date date = FuncUtils.toDate(args[0]);
        return date == null ? Primitive.ERROR_VALUE : FuncUtils.serial(date, false);
    }
}
