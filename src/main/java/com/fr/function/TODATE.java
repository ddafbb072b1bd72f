/*
 * Delegates run to a shared static TODATEFunc and reports the DATETIME category. The static
 * arguments2Date passes an argument array to TODATEFunc.arguments2Date, so callers get a Date
 * without creating a TODATE.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.TODATEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Date;

/**
 * 根据给定的参数生成一个指定的日期.
 */
@CBBFunc
public class TODATE extends AbstractFunction {

        private static final TODATEFunc TODATEFUNC = new TODATEFunc();

        public static Date arguments2Date(final Object[] arguments) {
            return TODATEFunc.arguments2Date(arguments);
        }

        public Object run(final Object[] arguments) {
                return TODATEFUNC.call(arguments);
        }

    public Function.Type getType() {
        return Function.DATETIME;
    }
}
