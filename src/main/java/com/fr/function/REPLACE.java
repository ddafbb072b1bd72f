/*
 * Hands each run call's arguments to the shared static REPLACEFunc held in REPLACEFUNC and returns
 * its result unchanged, reporting the category Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.REPLACEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class REPLACE extends AbstractFunction {
    public static final REPLACEFunc REPLACEFUNC = new REPLACEFunc();


    public Object run(final Object[] arguments) {
        return REPLACEFUNC.call(arguments);
    }


    public Function.Type getType() {
        return Function.TEXT;
    }
}
