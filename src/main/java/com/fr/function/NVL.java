/*
 * Exposes NVL as a formula function whose run returns the result of one static NVLFunc applied to
 * the arguments, under the OTHER category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.other.NVLFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class NVL extends AbstractFunction {
    private static final NVLFunc NVLFUNC = new NVLFunc();

    @Override
    public Object run(Object[] values) {
        return NVLFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.OTHER;
    }
}
