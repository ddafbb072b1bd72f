/*
 * Formula function whose run passes its arguments to a single static EXPFunc, created once at
 * class load, and returns the result as is, reporting Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.EXPFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
   * 返回e的n次方
 */
@CBBFunc
public class EXP extends AbstractFunction {
    private static final EXPFunc EXPFUNC = new EXPFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return EXPFUNC.call(args);
    }

    /**
     * 函数所属类型
     *
     * @return 类型
     */
    public Type getType() {
        return Function.MATH;
    }
}
