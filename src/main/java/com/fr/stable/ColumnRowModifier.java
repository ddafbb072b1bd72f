package com.fr.stable;

/**
 * An object holding cell references that can update them when the cell layout changes.
 */
public interface ColumnRowModifier {

    void modColumnRow(ModColumnRowProvider modifier);
}
