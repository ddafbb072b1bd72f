package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * RIGHT(text[, count]): the last count characters of the text (1 when omitted, all when the text is shorter).
 */
public class RIGHTFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        Integer count = args.length > 1 ? FuncUtils.toInt(args[1]) : Integer.valueOf(1);
        if (count == null || count < 0) {
            return Primitive.ERROR_VALUE;
        }
        return text.substring(text.length() - Math.min(count, text.length()));
    }
}
