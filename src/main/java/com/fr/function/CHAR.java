/*
 * Text-category formula function: run hands the argument array to a single static CHARFunc and
 * returns whatever it gives back, and getType reports Function.TEXT.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.CHARFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 返回字符代码所对应的字符。
 */
@CBBFunc
public class CHAR extends AbstractFunction {
    private static final CHARFunc CHARFUNC = new CHARFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return CHARFUNC.call(args);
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
