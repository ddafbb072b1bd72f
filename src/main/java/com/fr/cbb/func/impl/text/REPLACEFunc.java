package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * REPLACE(text, old, new): the text with every occurrence of old replaced by new (plain text, not a
 * pattern). REPLACE(text, start, count, new): the text with count characters from the 1-based start
 * replaced by new, as the spreadsheet function.
 */
public class REPLACEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 3, 4);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        if (args.length == 3) {
            String old = FuncUtils.toText(args[1]);
            return old.length() == 0 ? text : text.replace(old, FuncUtils.toText(args[2]));
        }
        Integer start = FuncUtils.toInt(args[1]);
        Integer count = FuncUtils.toInt(args[2]);
        if (start == null || count == null || start < 1 || count < 0) {
            return Primitive.ERROR_VALUE;
        }
        int from = Math.min(start - 1, text.length());
        int to = from + Math.min(count, text.length() - from);
        return text.substring(0, from) + FuncUtils.toText(args[3]) + text.substring(to);
    }
}
