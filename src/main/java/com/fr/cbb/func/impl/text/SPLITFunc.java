package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.FArray;

/**
 * SPLIT(text, separator): the parts of the text between the separators (plain text, not a pattern) as an
 * array; empty parts are kept. An empty text gives an empty array, an empty separator its characters.
 */
public class SPLITFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        String separator = FuncUtils.toText(args[1]);
        FArray parts = new FArray();
        if (text.length() == 0) {
            return parts;
        }
        if (separator.length() == 0) {
            for (int i = 0; i < text.length(); i++) {
                parts.add(String.valueOf(text.charAt(i)));
            }
            return parts;
        }
        int from = 0;
        int at;
        while ((at = text.indexOf(separator, from)) >= 0) {
            parts.add(text.substring(from, at));
            from = at + separator.length();
        }
        parts.add(text.substring(from));
        return parts;
    }
}
