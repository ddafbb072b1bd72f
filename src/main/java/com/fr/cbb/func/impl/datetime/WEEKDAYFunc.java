package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Date;

/**
 * WEEKDAY(date[, type]): the day of the week of the date, as the spreadsheet function: type 1 (the default)
 * counts Sunday 1 to Saturday 7, type 2 Monday 1 to Sunday 7, type 3 Monday 0 to Sunday 6.
 */
public class WEEKDAYFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        Date date = FuncUtils.toDate(args[0]);
        Integer type = args.length > 1 ? FuncUtils.toInt(args[1]) : Integer.valueOf(1);
        if (date == null || type == null) {
            return Primitive.ERROR_VALUE;
        }
        // ISO numbering: Monday 1 to Sunday 7
        int iso = FuncUtils.toLocalDateTime(date).getDayOfWeek().getValue();
        switch (type) {
            case 1:
                return iso % 7 + 1;
            case 2:
                return iso;
            case 3:
                return iso - 1;
            default:
                return Primitive.ERROR_VALUE;
        }
    }
}
