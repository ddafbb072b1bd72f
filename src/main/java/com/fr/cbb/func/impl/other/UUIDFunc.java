package com.fr.cbb.func.impl.other;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

/**
 * UUID([length]): a random UUID as 32 lower-case hex digits without dashes; with a length, the first
 * length hex digits of as many random UUIDs as needed.
 */
public class UUIDFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 0, 1);
        if (error != null) {
            return error;
        }
        Integer length = args.length > 0 ? FuncUtils.toInt(args[0]) : Integer.valueOf(32);
        if (length == null || length < 1) {
            return Primitive.ERROR_VALUE;
        }
        StringBuilder sb = new StringBuilder(length + 32);
        while (sb.length() < length) {
            sb.append(java.util.UUID.randomUUID().toString().replace("-", ""));
        }
        return sb.substring(0, length);
    }
}
