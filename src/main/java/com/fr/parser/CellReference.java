package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;

/**
 * A cell such as A1. Its value comes from the calculator's name spaces, asked with the ColumnRow.
 */
public class CellReference extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final ColumnRow columnRow;

    public CellReference(String text, ColumnRow columnRow) {
        super(text);
        this.columnRow = columnRow;
    }

    public ColumnRow getColumnRow() {
        return columnRow;
    }

    @Override
    public Object eval(CalculatorProvider calculator) {
        Object value = calculator.resolveVariable(columnRow);
        return value == null ? Primitive.NULL : value;
    }
}
