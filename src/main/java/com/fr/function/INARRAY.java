/*
 * Exposes INARRAY as a formula function by handing the whole argument array to one shared
 * INARRAYFunc instance and reporting the ARRAY category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.array.INARRAYFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class INARRAY extends AbstractFunction {
    private static final INARRAYFunc INARRAYFUNC = new INARRAYFunc();

    @Override
    public Object run(Object[] values) {
        return INARRAYFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.ARRAY;
    }
}
