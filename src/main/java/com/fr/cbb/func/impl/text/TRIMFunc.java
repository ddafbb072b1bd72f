package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * TRIM(text): the text without the white space at its start and end (inner spaces stay).
 */
public class TRIMFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).trim();
    }
}
