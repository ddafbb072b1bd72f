/*
 * Text formula function that forwards the argument array untouched to one FINDFunc shared by every
 * call and returns whatever it gives back.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.FINDFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 从一个文本字符指定的位置开始，返回指定文本在第二个文本中出现的起始位置(将区分大小写)。
 */
@CBBFunc
public class FIND extends AbstractFunction {

    private static final FINDFunc FINDFUNC = new FINDFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    public Object run(Object[] args) {
        return FINDFUNC.call(args);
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
