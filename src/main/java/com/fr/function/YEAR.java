/*
 * Exposes a date-time formula function by handing the argument array unchanged to one shared
 * YEARFunc instance and returning its result, and reports the DATETIME category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.YEARFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 时间处理函数
 *
 * 返回日期值的年份数。
 *
 */
@CBBFunc
public class YEAR extends AbstractFunction {

    private static final YEARFunc YEARFUNC = new YEARFunc();

    @Override
    public Object run(Object[] args) {
        return YEARFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return DATETIME;
    }
}
