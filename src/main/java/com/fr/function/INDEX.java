/*
 * Exposes INDEX as a formula function: run forwards its arguments unchanged to a single static
 * INDEXFunc, and getType files it under OTHER.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.other.INDEXFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class INDEX extends AbstractFunction {
    private static final INDEXFunc INDEXFUNC = new INDEXFunc();

    @Override
    public Object run(Object[] values) {
        return INDEXFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.OTHER;
    }
}
