package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * ENDWITH(text, end): true when the text ends with the other text (case-sensitive).
 */
public class ENDWITHFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        return FuncUtils.toText(args[0]).endsWith(FuncUtils.toText(args[1]));
    }
}
