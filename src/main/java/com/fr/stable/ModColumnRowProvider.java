package com.fr.stable;

/**
 * A change of the cell layout (rows or columns inserted, removed or moved) that cell references
 * must follow.
 */
public interface ModColumnRowProvider {

    /**
     * The formula text with its cell references moved to follow the change.
     */
    String mod_fm_statement(String statement);

    /**
     * Where the cell ends up after the change.
     */
    ColumnRow mod_columnrow(ColumnRow cr);
}
