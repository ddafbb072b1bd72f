package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * FIND(find, within[, start]): the 1-based position where the text find first occurs in within, looking
 * from the 1-based start (1 when omitted), case-sensitive; 0 when it does not occur. A start outside the
 * text gives the value error.
 */
public class FINDFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 3);
        if (error != null) {
            return error;
        }
        String find = FuncUtils.toText(args[0]);
        String within = FuncUtils.toText(args[1]);
        Integer start = args.length > 2 ? FuncUtils.toInt(args[2]) : Integer.valueOf(1);
        if (start == null || start < 1 || start > within.length() + 1) {
            return Primitive.ERROR_VALUE;
        }
        return within.indexOf(find, start - 1) + 1;
    }
}
