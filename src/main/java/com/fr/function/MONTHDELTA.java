/*
 * Exposes MONTHDELTA as a formula function: run passes the arguments unchanged to a single static
 * MONTHDELTAFunc, and getType reports DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.MONTHDELTAFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class MONTHDELTA extends AbstractFunction {
    private static final MONTHDELTAFunc MONTHDELTAFUNC = new MONTHDELTAFunc();

    @Override
    public Object run(Object[] values) {
        return MONTHDELTAFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.DATETIME;
    }
}
