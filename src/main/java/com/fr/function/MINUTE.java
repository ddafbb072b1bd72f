/*
 * Exposes MINUTE as a formula function that forwards its arguments to one shared MINUTEFunc,
 * reports DATETIME, and also implements the UnStable interface.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.MINUTEFunc;
import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.script.Function;

@CBBFunc
public class MINUTE extends AbstractFunction  implements UnStable {
    private static final MINUTEFunc MINUTEFUNC = new MINUTEFunc();

    @Override
    public Object run(Object[] values) {
        return MINUTEFUNC.call(values);
    }

    @Override
    public Function.Type getType() {
        return Function.DATETIME;
    }
}
