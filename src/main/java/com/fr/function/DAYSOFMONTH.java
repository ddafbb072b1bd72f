/*
 * Formula function that sends its arguments, untouched, to one DAYSOFMONTHFunc shared by all calls
 * and returns its result, reporting Function.DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DAYSOFMONTHFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
/*
 * 获取月份的天数
 * DAYSOFMONTH(date)
 */
public class DAYSOFMONTH extends AbstractFunction {
    private static final DAYSOFMONTHFunc DAYSOFMONTHFUNC = new DAYSOFMONTHFunc();

    public DAYSOFMONTH() {
    }

    public Object run(Object[] args) {
        return DAYSOFMONTHFUNC.call(args);
    }

    public Type getType() {
        return Function.DATETIME;
    }
}
