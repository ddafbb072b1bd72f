/*
 * Formula function that delegates each run to one shared EXACTFunc with the argument array
 * unchanged and returns that result, classed as Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.EXACTFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 比较两个字符串，如果相同则返回真，否则返回假
 */
@CBBFunc
public class EXACT extends AbstractFunction {
    private static final EXACTFunc EXACTFUNC = new EXACTFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return EXACTFUNC.call(args);
    }

    /**
     * 获取函数类型
     *
     * @return 类型
     */
    public Type getType() {
        return Function.TEXT;
    }
}
