/*
 * Exposes JOINARRAY as a formula function whose run returns whatever one shared JOINARRAYFunc
 * computes from the arguments, under the ARRAY category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.array.JOINARRAYFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class JOINARRAY extends AbstractFunction {
    private static final JOINARRAYFunc JOINARRAYFUNC = new JOINARRAYFunc();

    @Override
    public Object run(Object[] values) {
        return JOINARRAYFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.ARRAY;
    }
}
