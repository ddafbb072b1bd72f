package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.DateUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * DATESUBDATE(date1, date2, unit): date1 minus date2 (negative when date1 is earlier) in the unit, the
 * letters of date patterns: "y" years, "q" quarters, "M" months, "w" weeks and "d" days count whole
 * calendar periods between the two days (the time of day is ignored, as DateUtils.subtractDate does for
 * days), "h" hours, "m" minutes and "s" seconds whole periods of elapsed time. "Y", "Q", "W", "D", "H"
 * and "S" are taken too.
 */
public class DATESUBDATEFunc {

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
        String unit = FuncUtils.toText(args[2]).trim();
        if (!"M".equals(unit) && !"m".equals(unit)) {
            unit = unit.toLowerCase();
        }
        long result;
        switch (unit) {
            case "d":
            case "h":
            case "m":
            case "s":
                result = DateUtils.subtractDate(d1, d2, unit);
                break;
            case "w":
                result = DateUtils.subtractDate(d1, d2, "d") / 7;
                break;
            case "M":
                result = months(d1, d2);
                break;
            case "q":
                result = months(d1, d2) / 3;
                break;
            case "y":
                result = months(d1, d2) / 12;
                break;
            default:
                return Primitive.ERROR_VALUE;
        }
        return FuncUtils.number(BigDecimal.valueOf(result));
    }

    /**
     * Whole months from the day of d2 to the day of d1.
     */
    private static long months(Date d1, Date d2) {
        return ChronoUnit.MONTHS.between(FuncUtils.toLocalDateTime(d2).toLocalDate(),
                FuncUtils.toLocalDateTime(d1).toLocalDate());
    }
}
