/*
 * Gives each serializer a mark derived from its concrete class by CommonUtils.classNameAsMark, so
 * subclasses need not override mark.
 */
package com.fr.serialization;

import com.fr.stable.CommonUtils;

public abstract class AbstractCommonSerializer<T> implements CommonSerializer<T> {

    @Override
    public String mark() {
        return CommonUtils.classNameAsMark(getClass());
    }

}
