package com.fr.stable;

/**
 * An object whose value depends on other cells and that follows changes of the cell layout.
 */
public interface ColumnRowRelated extends ColumnRowModifier {
}
