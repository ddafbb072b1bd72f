package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * LEFT(text[, count]): the first count characters of the text (1 when omitted, all when the text is shorter).
 */
public class LEFTFunc {

    public Object call(Object[] args) {
        return FuncUtils.textPart(args, (text, n) -> text.substring(0, n));
    }
}
