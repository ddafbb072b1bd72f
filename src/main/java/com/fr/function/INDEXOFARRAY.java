/*
 * Exposes INDEXOFARRAY as a formula function, leaving all argument handling to one shared
 * INDEXOFARRAYFunc, while getType reports the ARRAY category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.array.INDEXOFARRAYFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class INDEXOFARRAY extends AbstractFunction {
    private static final INDEXOFARRAYFunc INDEXOFARRAYFUNC = new INDEXOFARRAYFunc();

    @Override
    public Object run(Object[] values) {
        return INDEXOFARRAYFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.ARRAY;
    }
}
