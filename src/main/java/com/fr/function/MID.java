/*
 * Exposes MID as a formula function whose arguments are handled entirely by one shared MIDFunc,
 * reported under the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.MIDFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class MID extends AbstractFunction {
    private static final MIDFunc MIDFUNC = new MIDFunc();

    @Override
    public Object run(Object[] values) {
        return MIDFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }
}
