package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * RIGHT(text[, count]): the last count characters of the text (1 when omitted, all when the text is shorter).
 */
public class RIGHTFunc {

    public Object call(Object[] args) {
        return FuncUtils.textPart(args, (text, n) -> text.substring(text.length() - n));
    }
}
