/*
 * Exposes a text formula function by handing the argument array unchanged to one shared UPPERFunc
 * instance and returning its result, and reports the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.UPPERFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 文本处理函数
 *
 * 将字符串转换为大写。
 */
@CBBFunc
public class UPPER extends AbstractFunction {

    private static final UPPERFunc UPPERFUNC = new UPPERFunc();

    @Override
    public Object run(Object[] args) {
        return UPPERFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return TEXT;
    }
}
