/*
 * Exposes PI as a formula function forwarding its arguments to a single shared PIFunc and
 * reporting the MATH category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.PIFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class PI extends AbstractFunction {
    private static final PIFunc PIFUNC = new PIFunc();

    @Override
    public Object run(Object[] values) {
        return PIFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.MATH;
    }
}
