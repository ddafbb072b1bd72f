/*
 * Forwards every run call to one static REVERSEFunc instance shared by all REVERSE objects and
 * returns its result, reporting the category Function.LOGIC.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.logic.REVERSEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class REVERSE extends AbstractFunction {
    private static final REVERSEFunc REVERSEFUNC = new REVERSEFunc();

    public Object run(final Object[] arguments) {
        return REVERSEFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }
}
