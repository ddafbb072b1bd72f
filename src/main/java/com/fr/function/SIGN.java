package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.SIGNFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 求符号函数
 */
@CBBFunc
public class SIGN extends AbstractFunction {
    /**
     * Calls go to one shared SIGNFunc instance; this class fixes the category as MATH.
     */
    private static final SIGNFunc SIGNFUNC = new SIGNFunc();
    
    public Object run(final Object[] arguments) {
        return SIGNFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
