/*
 * Date-time formula function that passes its objects array straight to a single DAYVALUEFunc,
 * built once at class load, and returns whatever it produces.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DAYVALUEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class DAYVALUE extends AbstractFunction {
    private static final DAYVALUEFunc DAYVALUEFUNC = new DAYVALUEFunc();
    public DAYVALUE() {
    }

    @Override
    public Object run(Object[] objects) {
        return DAYVALUEFUNC.call(objects);
    }

    /**
     * 函数所属的类型
     */
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
