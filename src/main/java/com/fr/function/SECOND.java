/*
 * Forwards each run call to one static SECONDFunc shared by all SECOND objects and returns its
 * result; the class is marked UnStable and reports the category DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.SECONDFunc;
import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.script.Function;

@CBBFunc
public class SECOND extends AbstractFunction implements UnStable {
    private static final SECONDFunc SECONDFUNC = new SECONDFunc();

    public Object run(final Object[] arguments) {
        return SECONDFUNC.call(arguments);
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
