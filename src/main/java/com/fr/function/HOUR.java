/*
 * Formula function that forwards its argument array to a single static HOURFunc and returns its
 * result unchanged, reporting Function.DATETIME; the class also implements UnStable.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.HOURFunc;
import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.script.Function;

/**
 * 获得当前时间中的小时数
 */
@CBBFunc
public class HOUR extends AbstractFunction implements UnStable {

    private static final HOURFunc HOURFUNC = new HOURFunc();

    /**
     * 函数运行逻辑
     *
     * @param args 参数
     * @return 结果
     */
    @Override
    public Object run(Object[] args) {
        return HOURFUNC.call(args);
    }

    /**
     * 获取函数类型
     *
     * @return 类型
     */
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
