/*
 * Formula function that hands its argument array to one static DEGREESFunc and returns that call's
 * result unchanged, reporting Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.DEGREESFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
/**
 * 将弧度转换为度
 */
public class DEGREES extends AbstractFunction {
    private static final DEGREESFunc DEGREESFUNC = new DEGREESFunc();

    public DEGREES() {
    }

    public Object run(Object[] args) {
        return DEGREESFUNC.call(args);
    }

    public Type getType() {
        return Function.MATH;
    }
}
