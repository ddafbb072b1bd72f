package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * MONTHDELTA(date, months): the date moved by the number of months; a day missing in the target month
 * becomes its last day (2024-01-31 plus 1 month is 2024-02-29).
 */
public class MONTHDELTAFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateDelta(args, Calendar.MONTH);
    }
}
