package com.fr.base;

/**
 * Builder of formulas, handed out by {@link BaseFormula#createFormulaBuilder()}.
 */
public class FormulaBuilder {
}
