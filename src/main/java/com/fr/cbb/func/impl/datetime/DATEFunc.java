package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Calendar;

/**
 * DATE(year, month, day[, hour, minute, second]): the date of the fields, month 1 to 12; fields out of
 * their range carry over as in the spreadsheet function (DATE(2023, 2, 29) is 2023-03-01).
 */
public class DATEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 3, 6);
        if (error != null) {
            return error;
        }
        int[] fields = new int[6];
        for (int i = 0; i < args.length; i++) {
            Integer v = FuncUtils.toInt(args[i]);
            if (v == null) {
                return Primitive.ERROR_VALUE;
            }
            fields[i] = v;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
        return c.getTime();
    }
}
