package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Calendar;
import java.util.Date;

/**
 * DAY(date): the day of the month of the date, 1 to 31.
 */
public class DAYFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Date date = args.length == 0 ? new Date() : FuncUtils.toDate(args[0]);
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.calendar(date).get(Calendar.DAY_OF_MONTH);
    }
}
