/*
 * Formula function whose run delegates the argument array to a single static DAYSOFQUARTERFunc and
 * returns that value directly; getType reports Function.DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DAYSOFQUARTERFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
/**
 * 获取季度的天数
 * DAYSOFQUARTER(date)
 */
public class DAYSOFQUARTER extends AbstractFunction {
    private static final DAYSOFQUARTERFunc DAYSOFQUARTERFUNC = new DAYSOFQUARTERFunc();

    public DAYSOFQUARTER() {
    }

    public Object run(Object[] args) {
        return DAYSOFQUARTERFUNC.call(args);
    }

    public Type getType() {
        return Function.DATETIME;
    }
}
