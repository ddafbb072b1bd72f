/*
 * Exposes INDEXOF as a formula function whose run passes the argument array straight to one static
 * INDEXOFFunc, with the category reported as TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.INDEXOFFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class INDEXOF extends AbstractFunction {
    private static final INDEXOFFunc INDEXOFFUNC = new INDEXOFFunc();

    @Override
    public Object run(Object[] values) {
        return INDEXOFFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }
}
