package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * CODE(text): the (Unicode) code of the first character of the text; the value error for an empty text.
 */
public class CODEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        return text.length() == 0 ? Primitive.ERROR_VALUE : (Object) text.codePointAt(0);
    }
}
