package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * LOWER(text): the text in lower case.
 */
public class LOWERFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).toLowerCase();
    }
}
