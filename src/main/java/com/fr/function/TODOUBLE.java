package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.TODOUBLEFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 文本处理函数
 *
 * 将字符串转换为双精度浮点数。
 */
@CBBFunc
public class TODOUBLE extends AbstractFunction {

    /**
     * One shared converter instance serves every call. run hands it the argument array as
     * received.
     */
    private static final TODOUBLEFunc TODOUBLEFUNC = new TODOUBLEFunc();

    @Override
    public Object run(Object[] args) {
        return TODOUBLEFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return TEXT;
    }
}
