package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * MID(text, start, count): count characters of the text from the 1-based start; empty when the start is
 * past the end.
 */
public class MIDFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 3, 3);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        Integer start = FuncUtils.toInt(args[1]);
        Integer count = FuncUtils.toInt(args[2]);
        if (start == null || count == null || start < 1 || count < 0) {
            return Primitive.ERROR_VALUE;
        }
        if (start > text.length()) {
            return "";
        }
        int from = start - 1;
        return text.substring(from, from + Math.min(count, text.length() - from));
    }
}
