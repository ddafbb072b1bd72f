/*
 * Exposes a date-time formula function by handing the argument array unchanged to one shared
 * WEEKDAYFunc instance and returning its result, and reports the DATETIME category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.WEEKDAYFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 时间处理函数
 *
 * 获得日期对应的星期数。
 */
@CBBFunc
public class WEEKDAY extends AbstractFunction {

    private static final WEEKDAYFunc WEEKDAYFUNC = new WEEKDAYFunc();

    @Override
    public Object run(Object[] args) {
        return WEEKDAYFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return DATETIME;
    }
}
