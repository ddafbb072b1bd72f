package com.fr.cbb.func.impl.other;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.Arrays;
import java.util.List;

/**
 * INDEX(key, value1, value2, ...): the 1-based position of the first value equal to the key (numbers by
 * value; array values add their elements), 0 when none is.
 */
public class INDEXFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, -1);
        if (error != null) {
            return error;
        }
        List<Object> values = FuncUtils.flatten(Arrays.copyOfRange(args, 1, args.length));
        for (int i = 0; i < values.size(); i++) {
            if (FuncUtils.sameValue(args[0], values.get(i))) {
                return i + 1;
            }
        }
        return 0;
    }
}
