/*
 * Exposes MONTH as a formula function, handing its argument array to one shared MONTHFunc and
 * reporting the DATETIME category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.MONTHFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class MONTH extends AbstractFunction {
    private static final MONTHFunc MONTHFUNC = new MONTHFunc();

    @Override
    public Object run(Object[] values) {
        return MONTHFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.DATETIME;
    }
}
