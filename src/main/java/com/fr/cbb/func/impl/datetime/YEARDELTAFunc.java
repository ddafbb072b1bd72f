package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * YEARDELTA(date, years): the date moved by the number of years; February 29 becomes February 28 in a
 * year that is not a leap year.
 */
public class YEARDELTAFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateDelta(args, Calendar.YEAR);
    }
}
