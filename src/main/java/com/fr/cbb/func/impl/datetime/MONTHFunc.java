package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * MONTH(date): the month of the date, 1 to 12.
 */
public class MONTHFunc {

    public Object call(Object[] args) {
        Object month = FuncUtils.dateField(args, 1, Calendar.MONTH);
        return month instanceof Integer ? (Integer) month + 1 : month;
    }
}
