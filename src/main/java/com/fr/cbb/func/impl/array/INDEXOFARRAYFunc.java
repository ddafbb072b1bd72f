package com.fr.cbb.func.impl.array;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.FArray;
import com.fr.stable.ArrayProvider;
import com.fr.stable.Primitive;

/**
 * INDEXOFARRAY(array, index): the element of the array at the 1-based index; an index outside the array
 * gives the value error. A value that is no array counts as an array of one.
 */
public class INDEXOFARRAYFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        ArrayProvider array = args[0] instanceof ArrayProvider
                ? (ArrayProvider) args[0] : new FArray(new Object[]{args[0]});
        Integer index = FuncUtils.toInt(args[1]);
        if (index == null || index < 1 || index > array.length()) {
            return Primitive.ERROR_VALUE;
        }
        return array.elementAt(index - 1);
    }
}
