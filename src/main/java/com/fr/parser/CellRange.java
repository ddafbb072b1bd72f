package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;

/**
 * A block of cells such as A1:B3. It evaluates to an array of the cell values, row by row.
 */
public class CellRange extends AbstractNode {

    private static final long serialVersionUID = 1L;

    private final ColumnRow from;
    private final ColumnRow to;

    public CellRange(String text, ColumnRow from, ColumnRow to) {
        super(text);
        this.from = from;
        this.to = to;
    }

    /**
     * Every cell of the block, row by row, whichever corners were written.
     */
    public ColumnRow[] getColumnRows() {
        int c1 = Math.min(from.getColumn(), to.getColumn());
        int c2 = Math.max(from.getColumn(), to.getColumn());
        int r1 = Math.min(from.getRow(), to.getRow());
        int r2 = Math.max(from.getRow(), to.getRow());
        ColumnRow[] cells = new ColumnRow[(c2 - c1 + 1) * (r2 - r1 + 1)];
        int i = 0;
        for (int r = r1; r <= r2; r++) {
            for (int c = c1; c <= c2; c++) {
                cells[i++] = ColumnRow.valueOf(c, r);
            }
        }
        return cells;
    }

    @Override
    public Object eval(CalculatorProvider calculator) {
        FArray array = new FArray();
        for (ColumnRow cell : getColumnRows()) {
            Object value = calculator.resolveVariable(cell);
            array.add(value == null ? Primitive.NULL : value);
        }
        return array;
    }
}
