/*
 * Applies the base LIKE escaping, then prefixes each '[' with '/'.
 */
package com.fr.stable.db.escape.handler;

public class SQLServerEscapeHandler extends AbstractEscapeHandler {

    @Override
    public String escapeSQLLike(String in) {
        return super.escapeSQLLike(in).replaceAll("\\[", "/\\[");
    }
}
