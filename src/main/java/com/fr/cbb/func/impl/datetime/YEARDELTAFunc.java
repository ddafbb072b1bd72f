package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Calendar;
import java.util.Date;

/**
 * YEARDELTA(date, years): the date moved by the number of years; February 29 becomes February 28 in a
 * year that is not a leap year.
 */
public class YEARDELTAFunc {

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
        c.add(Calendar.YEAR, amount);
        return c.getTime();
    }
}
