package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

/**
 * DATEDIF(start, end, unit): the difference between two dates as the spreadsheet function: "Y" complete
 * years, "M" complete months, "D" days, "MD" days ignoring months and years, "YM" months ignoring years,
 * "YD" days ignoring years (unit case-insensitive). A start after the end gives the value error.
 */
public class DATEDIFFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 3, 3);
        if (error != null) {
            return error;
        }
        Date d1 = FuncUtils.toDate(args[0]);
        Date d2 = FuncUtils.toDate(args[1]);
        if (d1 == null || d2 == null) {
            return Primitive.ERROR_VALUE;
        }
        LocalDate start = FuncUtils.toLocalDateTime(d1).toLocalDate();
        LocalDate end = FuncUtils.toLocalDateTime(d2).toLocalDate();
        if (start.isAfter(end)) {
            return Primitive.ERROR_VALUE;
        }
        Period period = Period.between(start, end);
        String unit = FuncUtils.toText(args[2]).trim().toUpperCase(Locale.ENGLISH);
        switch (unit) {
            case "Y":
                return period.getYears();
            case "M":
                return (int) period.toTotalMonths();
            case "D":
                return FuncUtils.number(BigDecimal.valueOf(ChronoUnit.DAYS.between(start, end)));
            case "MD":
                return period.getDays();
            case "YM":
                return period.getMonths();
            case "YD":
                LocalDate shifted = start.withYear(end.getYear());
                if (shifted.isAfter(end)) {
                    shifted = start.withYear(end.getYear() - 1);
                }
                return (int) ChronoUnit.DAYS.between(shifted, end);
            default:
                return Primitive.ERROR_VALUE;
        }
    }
}
