/*
 * Formula function that forwards its arguments to one shared DAYSOFYEARFunc and returns the result
 * unchanged, in the Function.DATETIME category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DAYSOFYEARFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class DAYSOFYEAR extends AbstractFunction {
    private static final DAYSOFYEARFunc DAYSOFYEARFUNC = new DAYSOFYEARFunc();

    public DAYSOFYEAR() {
    }

    public Object run(Object[] args) {
        return DAYSOFYEARFUNC.call(args);
    }

    public Type getType() {
        return Function.DATETIME;
    }
}
