/*
 * Exposes a text formula function by handing the argument array unchanged to one shared TRIMFunc
 * instance and returning its result, and reports the TEXT category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.text.TRIMFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 文本处理函数
 *
 * 删除文本首尾的空格
 */
@CBBFunc
public class TRIM extends AbstractFunction {

    private static final TRIMFunc TRIMFUNC = new TRIMFunc();

    @Override
    public Object run(Object[] args) {
        return TRIMFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return TEXT;
    }
}
