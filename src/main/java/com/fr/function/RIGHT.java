/*
 * Passes each run call's arguments to the shared static RIGHTFunc in RIGHTFUNC and returns its
 * result unchanged, reporting the category Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.RIGHTFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class RIGHT extends AbstractFunction {
    public static final RIGHTFunc RIGHTFUNC = new RIGHTFunc();

    public Object run(final Object[] arguments) {
        return RIGHTFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.TEXT;
    }
}
