package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * INDEXOF(text, index): the character at the 1-based index of the text (as INDEXOFARRAY picks an array
 * element); an index outside the text gives the value error.
 */
public class INDEXOFFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        String text = FuncUtils.toText(args[0]);
        Integer index = FuncUtils.toInt(args[1]);
        if (index == null || index < 1 || index > text.length()) {
            return Primitive.ERROR_VALUE;
        }
        return String.valueOf(text.charAt(index - 1));
    }
}
