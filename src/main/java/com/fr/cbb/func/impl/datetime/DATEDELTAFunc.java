package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.DateUtils;
import com.fr.stable.Primitive;

import java.util.Date;

/**
 * DATEDELTA(date, days): the date moved by the number of days (back when negative), time of day kept.
 */
public class DATEDELTAFunc {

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
        return DateUtils.datePlusInteger(date, amount);
    }
}
