package com.fr.cbb.func.impl.array;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.FArray;

/**
 * ARRAY(value1, value2, ...): an array of the values; a value that is an array (a cell range) adds its
 * elements, nested arrays included. No values give an empty array.
 */
public class ARRAYFunc {

    public Object call(Object[] args) {
        return new FArray(FuncUtils.flatten(args));
    }
}
