package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.time.Year;
import java.util.Date;

/**
 * DAYSOFYEAR(date): the number of days in the year of the date, 365 or 366; a number is taken as the
 * year itself.
 */
public class DAYSOFYEARFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        int year;
        if (args[0] instanceof Number) {
            Integer y = FuncUtils.toInt(args[0]);
            if (y == null) {
                return Primitive.ERROR_VALUE;
            }
            year = y;
        } else {
            Date date = FuncUtils.toDate(args[0]);
            if (date == null) {
                return Primitive.ERROR_VALUE;
            }
            year = FuncUtils.toLocalDateTime(date).getYear();
        }
        return Year.isLeap(year) ? 366 : 365;
    }
}
