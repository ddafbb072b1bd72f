package com.fr.cbb.func.impl.datetime;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Calendar;

/**
 * HOUR([time]): the hour, 0 to 23, of the time, or of the current time when none is given.
 */
public class HOURFunc {

    public Object call(Object[] args) {
        return FuncUtils.dateField(args, 0, Calendar.HOUR_OF_DAY);
    }
}
