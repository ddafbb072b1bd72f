package com.fr.stable.db.escape;

/**
 * Escapes text for use inside a LIKE pattern whose escape character is '/'.
 */
public interface EscapeHandler {

    /**
     * The text with every character that LIKE treats specially made literal.
     */
    String escapeSQLLike(String in);
}
