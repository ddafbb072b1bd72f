/*
 * Date-time formula function that forwards its arguments to one shared DATEFunc and returns that
 * call's result.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DATEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class DATE extends AbstractFunction {

    private static final DATEFunc DATEFUNC = new DATEFunc();

    public Object run(Object[] args) {
        return DATEFUNC.call(args);
    }

    public Type getType() {
        return Function.DATETIME;
    }
}
