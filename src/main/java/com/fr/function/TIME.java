/*
 * Hands each run call's arguments to one static TIMEFunc shared by all TIME objects and returns
 * its result, reporting the category Function.DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.TIMEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class TIME extends AbstractFunction {
        private static final TIMEFunc TIMEFUNC = new TIMEFunc();

        public Object run(final Object[] arguments) {
                return TIMEFUNC.call(arguments);

        }

    public Function.Type getType() {
        return Function.DATETIME;
    }

}
