/*
 * Text formula function whose run forwards the argument array, as received, to a single shared
 * ENDWITHFunc and returns its result; getType reports Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.ENDWITHFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 判断文本是否以指定文本结尾
 */
@CBBFunc
public class ENDWITH extends AbstractFunction {
    private static final ENDWITHFunc ENDWITHFUNC = new ENDWITHFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return ENDWITHFUNC.call(args);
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
