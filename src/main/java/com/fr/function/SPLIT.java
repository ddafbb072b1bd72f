package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.SPLITFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class SPLIT extends AbstractFunction {
    /**
     * Calls go to one shared SPLITFunc instance; this class fixes the category as TEXT.
     */
    private static final SPLITFunc SPLITFUNC = new SPLITFunc();

    public Object run(final Object[] arguments) {
        return SPLITFUNC.call(arguments);
    }
    public Function.Type getType() {
        return Function.TEXT;
    }
}
