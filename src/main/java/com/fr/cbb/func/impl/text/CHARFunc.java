package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * CHAR(number): the character with the given (Unicode) code.
 */
public class CHARFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Integer code = FuncUtils.toInt(args[0]);
        if (code == null || !Character.isValidCodePoint(code)) {
            return Primitive.ERROR_VALUE;
        }
        return new String(Character.toChars(code));
    }
}
