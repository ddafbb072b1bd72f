/*
 * Exposes NOW as a formula function that delegates to one shared NOWFunc, reports the DATETIME
 * category and also implements the UnStable interface.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.NOWFunc;
import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.script.Function;

@CBBFunc
public class NOW extends AbstractFunction implements UnStable {
    private static final NOWFunc NOWFUNC = new NOWFunc();

    @Override
    public Object run(Object[] values) {
        return NOWFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.DATETIME;
    }
}
