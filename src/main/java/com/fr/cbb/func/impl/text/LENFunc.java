package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * LEN(text): the number of characters in the text; 0 for an empty value.
 */
public class LENFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).length();
    }
}
