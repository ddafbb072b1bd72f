package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * DATEDELTA(date, days): the date moved by the number of days (back when negative), time of day kept.
 */
public class DATEDELTAFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateDelta(args, Calendar.DAY_OF_MONTH);
    }
}
