package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * YEAR(date): the year of the date.
 */
public class YEARFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateField(args, 1, Calendar.YEAR);
    }
}
