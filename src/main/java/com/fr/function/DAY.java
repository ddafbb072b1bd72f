/*
 * Date-time formula function whose run passes its objects array to a single static DAYFunc and
 * returns whatever that call yields.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.datetime.DAYFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

@CBBFunc
public class DAY extends AbstractFunction {

    private static final DAYFunc DAYFUNC = new DAYFunc();

    @Override
    public Object run(Object[] objects) {
        return DAYFUNC.call(objects);
    }

    /**
     * 函数所属的类型
     */
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
