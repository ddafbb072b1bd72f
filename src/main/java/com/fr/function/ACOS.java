/*
 * Formula function that forwards every call of run, with its argument array untouched, to a single
 * ACOSFunc created once at class load, returning its result directly and reporting Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.ACOSFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 返回反余弦值。
 */
@CBBFunc
public class ACOS extends AbstractFunction {

    private static final ACOSFunc ACOSFUNC = new ACOSFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return ACOSFUNC.call(args);
    }

    /**
     * 获取函数类型
     *
     * @return 类型
     */
    public Type getType() {
        return Function.MATH;
    }
}
