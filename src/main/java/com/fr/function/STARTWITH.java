/*
 * Hands each run call's arguments to the shared static STARTWITHFunc in STARTWITHFUNC and returns
 * its result unchanged; getType places the function under Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.STARTWITHFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 判断该文本开头是否含有另一段文本返回true,否则返回false
 */
@CBBFunc
public class STARTWITH extends AbstractFunction {
    private static final STARTWITHFunc STARTWITHFUNC = new STARTWITHFunc();

    public Object run(final Object[] arguments) {
        return STARTWITHFUNC.call(arguments);
    }

    public Function.Type getType() {
        return Function.TEXT;
    }
}
