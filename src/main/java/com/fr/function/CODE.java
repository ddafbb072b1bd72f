/*
 * Formula function that delegates each run to one shared CODEFunc with the arguments as received,
 * passes the result straight back and classifies itself as Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.CODEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 获取文本字符串中第一个字符的数字代码
 */
@CBBFunc
public class CODE extends AbstractFunction {
    private static final CODEFunc CODEFUNC = new CODEFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return CODEFUNC.call(args);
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
