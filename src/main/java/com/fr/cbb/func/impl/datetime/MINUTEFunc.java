package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Calendar;
import java.util.Date;

/**
 * MINUTE([time]): the minute, 0 to 59, of the time, or of the current time when none is given.
 */
public class MINUTEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 0, 1);
        if (error != null) {
            return error;
        }
        Date date = args.length == 0 ? new Date() : FuncUtils.toDate(args[0]);
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.calendar(date).get(Calendar.MINUTE);
    }
}
