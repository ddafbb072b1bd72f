/*
 * Forwards each run call's argument array to the single static REPEATFunc in REPEATFUNC and
 * returns what it produces; getType files it under Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.REPEATFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class REPEAT extends AbstractFunction {
    public static final REPEATFunc REPEATFUNC = new REPEATFunc();

    public Object run(final Object[] arguments) {
        return REPEATFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.TEXT;
    }
}
