/*
 * Formula function that hands its arguments to one shared FORMATFunc and returns that call's
 * result, classed under Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.FORMATFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 按指定的数字格式将数字转换成文本。
 */
@CBBFunc
public class FORMAT extends AbstractFunction {

    private static final FORMATFunc FORMATFUNC = new FORMATFunc();

    public FORMAT() {
    }

    public Object run(Object[] args) {
        return FORMATFUNC.call(args);
    }

    public Type getType() {
        return Function.TEXT;
    }
}
