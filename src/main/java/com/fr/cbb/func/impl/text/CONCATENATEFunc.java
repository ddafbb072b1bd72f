package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * CONCATENATE(text1, text2, ...): joins the texts into one; arrays join their elements, empty values add nothing.
 */
public class CONCATENATEFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 1, -1);
        if (error != null) {
            return error;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : FuncUtils.flatten(args)) {
            sb.append(FuncUtils.toText(o));
        }
        return sb.toString();
    }
}
