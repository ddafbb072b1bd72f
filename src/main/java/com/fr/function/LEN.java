/*
 * Exposes LEN as a formula function: run hands the argument array to one shared LENFunc, and
 * getType reports the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.LENFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class LEN extends AbstractFunction {
    private static final LENFunc LENFUNC = new LENFunc();

    @Override
    public Object run(Object[] values) {
        return LENFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }
}
