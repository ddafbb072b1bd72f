package com.fr.cbb.func.impl.array;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.List;

/**
 * INARRAY(value, array): the 1-based position of the first element of the array equal to the value
 * (numbers by value), 0 when there is none. A value that is no array counts as an array of one.
 */
public class INARRAYFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        List<Object> elements = FuncUtils.flatten(new Object[]{args[1]});
        for (int i = 0; i < elements.size(); i++) {
            if (FuncUtils.sameValue(args[0], elements.get(i))) {
                return i + 1;
            }
        }
        return 0;
    }
}
