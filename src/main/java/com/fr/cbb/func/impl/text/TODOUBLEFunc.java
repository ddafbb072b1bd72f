package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;

/**
 * TODOUBLE(text): the numeric text as a double; the value error when it is no number.
 */
public class TODOUBLEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        BigDecimal number = number(args[0]);
        return number == null ? Primitive.ERROR_VALUE : (Object) number.doubleValue();
    }

    /**
     * A number or numeric text as a number (shared with TOINTEGER); null for anything else, empty values included.
     */
    static BigDecimal number(Object o) {
        if (o instanceof String) {
            return FuncUtils.parseDecimal((String) o);
        }
        return o instanceof Number ? FuncUtils.toDecimal(o) : null;
    }
}
