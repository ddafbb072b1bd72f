/*
 * Formula function whose run forwards the argument array unchanged to a single CONCATENATEFunc,
 * created once at class load, and returns its result; getType reports Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.CONCATENATEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 将多个文本连接成一个文本
 */
@CBBFunc
public class CONCATENATE extends AbstractFunction {
    private static final CONCATENATEFunc CONCATENATEFUNC = new CONCATENATEFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return CONCATENATEFUNC.call(args);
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
