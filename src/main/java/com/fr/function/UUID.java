/*
 * Exposes a formula function that hands its argument array unchanged to one shared UUIDFunc
 * instance and returns its result; the class is marked UnStable and reports the OTHER category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.other.UUIDFunc;
import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.script.Function;

/**
 * 随机生成uuid的函数
 */
@CBBFunc
public class UUID extends AbstractFunction implements UnStable {

    private static final UUIDFunc UUIDFUNC = new UUIDFunc();

    @Override
    public Object run(Object[] args) {
        return UUIDFUNC.call(args);
    }

    @Override
    public Function.Type getType() {
        return OTHER;
    }

}
