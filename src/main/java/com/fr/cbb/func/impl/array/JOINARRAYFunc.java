package com.fr.cbb.func.impl.array;

import com.fr.cbb.func.impl.FuncUtils;

import java.util.List;

/**
 * JOINARRAY(array[, separator]): the elements of the array as texts joined by the separator, "," when
 * omitted (as an array prints); nested arrays are flattened.
 */
public class JOINARRAYFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, 2);
        if (error != null) {
            return error;
        }
        String separator = args.length > 1 ? FuncUtils.toText(args[1]) : ",";
        List<Object> elements = FuncUtils.flatten(new Object[]{args[0]});
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(FuncUtils.toText(elements.get(i)));
        }
        return sb.toString();
    }
}
