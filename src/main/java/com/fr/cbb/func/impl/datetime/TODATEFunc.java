package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.DateUtils;
import com.fr.stable.Primitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * TODATE(value): a date from a date, a number of milliseconds since 1970-01-01 UTC, or a text in a common
 * form ("2024-01-31", "2024/01/31 08:00:00", ...). TODATE(text, pattern[, locale]): the text read strictly
 * with the date pattern, month and day names in the locale ("en_US"). TODATE(year, month, day): as DATE.
 */
public class TODATEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 3);
        if (error != null) {
            return error;
        }
        Date date = arguments2Date(args);
        return date == null ? Primitive.ERROR_VALUE : date;
    }

    /**
     * The date the arguments of TODATE describe, null when they describe none.
     */
    public static Date arguments2Date(Object[] args) {
        if (args == null || args.length == 0 || args.length > 3) {
            return null;
        }
        if (args.length == 1) {
            return FuncUtils.toDate(args[0]);
        }
        if (args.length == 3 && args[0] instanceof Number) {
            Integer year = FuncUtils.toInt(args[0]);
            Integer month = FuncUtils.toInt(args[1]);
            Integer day = FuncUtils.toInt(args[2]);
            if (year == null || month == null || day == null) {
                return null;
            }
            return DateUtils.createDate(year, month, day);
        }
        if (args[0] instanceof Date) {
            return (Date) args[0];
        }
        if (FuncUtils.isNull(args[0])) {
            return null;
        }
        String pattern = FuncUtils.toText(args[1]);
        String text = FuncUtils.toText(args[0]).trim();
        try {
            Locale locale = args.length > 2
                    ? Locale.forLanguageTag(FuncUtils.toText(args[2]).trim().replace('_', '-')) : Locale.getDefault();
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            return FuncUtils.parseDate(text, format);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
