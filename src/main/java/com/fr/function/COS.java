/*
 * Formula function that passes its values array to one shared COSFunc and returns that result
 * directly, classed under Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.COSFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 返回给定角度的余弦值
 */
@CBBFunc
public class COS extends AbstractFunction {

    private static final COSFunc COSFUNC = new COSFunc();

    @Override
    public Object run(Object[] values) {
        return COSFUNC.call(values);
    }

    /**
     * 返回函数类型
     *
     * @return 函数类型
     */
    public Type getType() {
        return Function.MATH;
    }
}
