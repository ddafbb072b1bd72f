/*
 * Exposes a date-time formula function by handing the argument array unchanged to one shared
 * YEARDELTAFunc instance and returning its result, and reports the DATETIME category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.YEARDELTAFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 给定日期按指定年数增减得到新日期。
 *
 */
@CBBFunc
public class YEARDELTA extends AbstractFunction {

    private static final YEARDELTAFunc YEARDELTAFUNC = new YEARDELTAFunc();

    @Override
    public Object run(Object[] args) {
        return YEARDELTAFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return DATETIME;
    }

}
