package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * DAY(date): the day of the month of the date, 1 to 31.
 */
public class DAYFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateField(args, 1, Calendar.DAY_OF_MONTH);
    }
}
