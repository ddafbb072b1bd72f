package com.fr.cbb.func.impl.logic;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;

/**
 * REVERSE(logical): the opposite truth value: a boolean or the text "true"/"false" (any case) negated, a
 * number true unless 0, an empty value false. Other texts give the value error.
 */
public class REVERSEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Object value = args[0];
        if (value instanceof Boolean) {
            return !(Boolean) value;
        }
        if (FuncUtils.isEmpty(value)) {
            return Boolean.TRUE;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return !Boolean.parseBoolean(text);
            }
            return Primitive.ERROR_VALUE;
        }
        BigDecimal number = value instanceof Number ? FuncUtils.toDecimal(value) : null;
        return number == null ? Primitive.ERROR_VALUE : (Object) (number.signum() == 0);
    }
}
