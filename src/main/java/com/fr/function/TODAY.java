/*
 * Forwards each run call's arguments to one static TODAYFunc shared by all TODAY objects and
 * returns its result, reporting the category Function.DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.TODAYFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 返回当前的日期
 */
@CBBFunc
public class TODAY extends AbstractFunction {
    private static final TODAYFunc TODAYFUNC = new TODAYFunc();

    public Object run(final Object[] arguments) {
        return TODAYFUNC.call(arguments);
    }


    public Function.Type getType() {
        return Function.DATETIME;
    }
}
