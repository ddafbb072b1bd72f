/*
 * Formula function that delegates run to a static COUNTFunc, passing the argument array through
 * untouched and returning its result without change; its category is Function.MATH.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.COUNTFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 计算参数列表中单元格不为空的个数
 */
@CBBFunc
public class COUNT extends AbstractFunction {

    private static final COUNTFunc COUNTFUNC = new COUNTFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    @Override
    public Object run(Object[] args) {
        return COUNTFUNC.call(args);
    }

    /**
     * 获取函数所属类型
     *
     * @return 函数类型
     */
    @Override
    public Type getType() {
        return Function.MATH;
    }
}
