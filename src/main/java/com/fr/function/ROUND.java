/*
 * Hands each run call's arguments to the shared static ROUNDFunc in ROUNDFUNC and returns its
 * result unchanged, reporting the category Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.ROUNDFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class ROUND extends AbstractFunction {
    public static final ROUNDFunc ROUNDFUNC = new ROUNDFunc();

    public Object run(final Object[] arguments) {
        return ROUNDFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
