package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.time.DateTimeException;
import java.time.YearMonth;
import java.util.Date;

/**
 * DAYSOFMONTH(date): the number of days in the month of the date; DAYSOFMONTH(year, month) those of
 * that month.
 */
public class DAYSOFMONTHFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        if (args.length == 2) {
            Integer year = FuncUtils.toInt(args[0]);
            Integer month = FuncUtils.toInt(args[1]);
            if (year == null || month == null) {
                return Primitive.ERROR_VALUE;
            }
            try {
                return YearMonth.of(year, month).lengthOfMonth();
            } catch (DateTimeException e) {
                return Primitive.ERROR_VALUE;
            }
        }
        Date date = FuncUtils.toDate(args[0]);
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        return YearMonth.from(FuncUtils.toLocalDateTime(date)).lengthOfMonth();
    }
}
