/*
 * Exposes LEFT as a formula function, delegating run to a static LEFTFunc field also named LEFT
 * and reporting the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.LEFTFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class LEFT extends AbstractFunction {
    private static final LEFTFunc LEFT = new LEFTFunc();

    @Override
    public Object run(Object[] values) {
        return LEFT.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }
}
