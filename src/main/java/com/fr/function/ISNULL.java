/*
 * Exposes ISNULL as a formula function: its arguments go unchanged to one static ISNULLFunc, whose
 * result is returned, and the category is OTHER.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.other.ISNULLFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class ISNULL extends AbstractFunction {
    private static final ISNULLFunc ISNULLFUNC = new ISNULLFunc();

    @Override
    public Object run(Object[] values) {
        return ISNULLFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.OTHER;
    }
}
