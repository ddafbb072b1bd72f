package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Date;

/**
 * DAYSOFQUARTER(date): the number of days in the quarter of the date (90 to 92).
 */
public class DAYSOFQUARTERFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Date date = FuncUtils.toDate(args[0]);
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        LocalDate day = FuncUtils.toLocalDateTime(date).toLocalDate();
        int first = (day.getMonthValue() - 1) / 3 * 3 + 1;
        int days = 0;
        for (int month = first; month < first + 3; month++) {
            days += YearMonth.of(day.getYear(), month).lengthOfMonth();
        }
        return days;
    }
}
