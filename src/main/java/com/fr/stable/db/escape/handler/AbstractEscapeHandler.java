package com.fr.stable.db.escape.handler;

import com.fr.stable.db.escape.EscapeHandler;

/**
 * Escapes '/', '%' and '_' with '/'; for example "a_%" becomes "a/_/%".
 */
public abstract class AbstractEscapeHandler implements EscapeHandler {

    @Override
    public String escapeSQLLike(String in) {
        if (in == null) {
            return null;
        }
        // The escape character itself goes first, so the slashes added next are not doubled.
        return in.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }
}
