package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * EXACT(text1, text2): true when the two texts are the same, case included.
 */
public class EXACTFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).equals(FuncUtils.toText(args[1]));
    }
}
