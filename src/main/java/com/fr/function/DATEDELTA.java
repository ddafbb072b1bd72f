/*
 * Formula function in the Function.DATETIME category whose run sends the argument array,
 * unchanged, to a single DATEDELTAFunc built once at class load and returns its result.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DATEDELTAFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 日期增量函数
 */
@CBBFunc
public class DATEDELTA extends AbstractFunction {

    private static final DATEDELTAFunc DATEDELTAFUNC = new DATEDELTAFunc();

    /**
     * 函数的运行逻辑
     * @param args 参数
     * @return 结果
     */
    @Override
    public Object run(Object[] args) {
        return DATEDELTAFUNC.call(args);
    }

    /**
     * 函数所属的类型
     * @return 类型
     */
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
