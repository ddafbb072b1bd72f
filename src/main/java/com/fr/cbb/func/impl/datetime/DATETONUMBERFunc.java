package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.Date;

/**
 * DATETONUMBER(date): the number a spreadsheet stores for the date: days since 1899-12-30 (2024-01-01 is
 * 45292), the time of day as the fraction.
 */
public class DATETONUMBERFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Date date = FuncUtils.toDate(args[0]);
        return date == null ? Primitive.ERROR_VALUE : FuncUtils.serial(date, true);
    }
}
