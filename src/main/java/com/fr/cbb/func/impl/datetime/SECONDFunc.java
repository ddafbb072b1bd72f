package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * SECOND([time]): the second, 0 to 59, of the time, or of the current time when none is given.
 */
public class SECONDFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateField(args, 0, Calendar.SECOND);
    }
}
