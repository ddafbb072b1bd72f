/*
 * Formula function that forwards its argument array to one shared DATETONUMBERFunc and returns
 * that result unchanged, classed under Function.DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DATETONUMBERFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
/*
 * 将一个日期转换成excel中表示日期的数字
 */
public class DATETONUMBER extends AbstractFunction {

    public DATETONUMBER() {
    }

    private static final DATETONUMBERFunc DATETONUMBERFUNC = new DATETONUMBERFunc();

    public Object run(Object[] args) {
        return DATETONUMBERFUNC.call(args);
    }

    public Type getType() {
        return Function.DATETIME;
    }
}
