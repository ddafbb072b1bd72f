/*
 * Formula function that delegates run to a static DATESUBDATEFunc with the arguments as given,
 * passes the result straight back and reports Function.DATETIME.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DATESUBDATEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 *
 * 返回两日期之间的年数、月数、天数。
 */
@CBBFunc
public class DATESUBDATE extends AbstractFunction {

    /**
     * Created once at class load and reused by every call.
     */
    private static final DATESUBDATEFunc DATESUBDATEFUNC = new DATESUBDATEFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return DATESUBDATEFUNC.call(args);
    }


    /**
     * 获取函数类型
     *
     * @return 类型
     */
    public Type getType() {
        return Function.DATETIME;
    }
}
