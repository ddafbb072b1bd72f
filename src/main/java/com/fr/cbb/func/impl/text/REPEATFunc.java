package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * REPEAT(text, count): the text repeated count times; empty for 0.
 */
public class REPEATFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        Integer count = FuncUtils.toInt(args[1]);
        if (count == null || count < 0 || (long) count * text.length() > Integer.MAX_VALUE - 8) {
            return Primitive.ERROR_VALUE;
        }
        StringBuilder sb = new StringBuilder(count * text.length());
        for (int i = 0; i < count; i++) {
            sb.append(text);
        }
        return sb.toString();
    }
}
