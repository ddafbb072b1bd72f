/*
 * Exposes LOWER as a formula function that passes its arguments to one shared LOWERFunc and
 * reports the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.LOWERFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class LOWER extends AbstractFunction {
    private static final LOWERFunc LOWERFUNC = new LOWERFunc();

    @Override
    public Object run(Object[] values) {
        return LOWERFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }
}
