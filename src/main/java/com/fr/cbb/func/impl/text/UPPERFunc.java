package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * UPPER(text): the text in upper case.
 */
public class UPPERFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).toUpperCase();
    }
}
