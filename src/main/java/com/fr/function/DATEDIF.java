/*
 * Formula function that hands every argument array to one shared DATEDIFFunc and returns the value
 * it produces, reporting Function.DATETIME as its type.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DATEDIFFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 日期差值
 */
@CBBFunc
public class DATEDIF extends AbstractFunction {

    /**
     * Static, so every call goes through this one instance.
     */
    private static final DATEDIFFunc DATEDIFFUNC = new DATEDIFFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    @Override
    public Object run(Object[] args) {
        return DATEDIFFUNC.call(args);
    }

    /**
     * 获取函数类型
     *
     * @return 类型
     */
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
