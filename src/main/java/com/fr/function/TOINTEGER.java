/*
 * Exposes a text formula function by handing the argument array unchanged to one shared
 * TOINTEGERFunc instance and returning its result, and reports the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.TOINTEGERFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 文本处理函数
 *
 * 将字符串转换为整型值
 */
@CBBFunc
public class TOINTEGER extends AbstractFunction {

    private static final TOINTEGERFunc TOINTEGERFUNC = new TOINTEGERFunc();

    @Override
    public Object run(Object[] args) {
        return TOINTEGERFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return TEXT;
    }
}
