package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Calendar;
import java.util.Date;

/**
 * MONTHDELTA(date, months): the date moved by the number of months; a day missing in the target month
 * becomes its last day (2024-01-31 plus 1 month is 2024-02-29).
 */
public class MONTHDELTAFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        Date date = FuncUtils.toDate(args[0]);
        Integer amount = FuncUtils.toInt(args[1]);
        if (date == null || amount == null) {
            return Primitive.ERROR_VALUE;
        }
        Calendar c = FuncUtils.calendar(date);
        c.add(Calendar.MONTH, amount);
        return c.getTime();
    }
}
