/*
 * Formula function that sends its argument array to a single static FLOORFunc and returns that
 * result directly, reporting Function.MATH as its type.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.FLOORFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
/**
 * 将参数Number向下舍入为最接近的Significance的倍数
 * FLOOR(Number,Significance)
 */
public class FLOOR extends AbstractFunction {

    private static final FLOORFunc FLOORFUNC = new FLOORFunc();

    public FLOOR() {
    }

    public Object run(Object[] args) {
        return FLOORFUNC.call(args);
    }

    public Type getType() {
        return Function.MATH;
    }
}
