package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * STARTWITH(text, start): true when the text begins with the other text (case-sensitive).
 */
public class STARTWITHFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).startsWith(FuncUtils.toText(args[1]));
    }
}
