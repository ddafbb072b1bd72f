/*
 * Passes each run call's arguments straight to one static REGEXPFunc instance shared by all REGEXP
 * objects and returns its result, reporting the category Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.REGEXPFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class REGEXP extends AbstractFunction {
    private static final REGEXPFunc REGEXPFUNC = new REGEXPFunc();

    public Object run(final Object[] arguments) {
        return REGEXPFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.TEXT;
    }
}
