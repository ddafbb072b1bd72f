package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Calendar;

/**
 * TIME(hour, minute, second): that time of day (on 1970-01-01, as a java.sql.Time); fields out of their
 * range carry over.
 */
public class TIMEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 3, 3);
        if (error != null) {
            return error;
        }
        Integer hour = FuncUtils.toInt(args[0]);
        Integer minute = FuncUtils.toInt(args[1]);
        Integer second = FuncUtils.toInt(args[2]);
        if (hour == null || minute == null || second == null) {
            return Primitive.ERROR_VALUE;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1970, Calendar.JANUARY, 1, hour, minute, second);
        return new java.sql.Time(c.getTimeInMillis());
    }
}
