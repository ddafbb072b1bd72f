package com.fr.stable.script;

import com.fr.parser.CellRange;
import com.fr.parser.CellReference;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import antlr.ANTLRException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static helpers over formulas.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * The cells a formula refers to, in order of appearance and each once; a range gives all its
     * cells.
     */
    public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
        Set<ColumnRow> cells = new LinkedHashSet<ColumnRow>();
        collect(FormulaParser.parse(formula), cells);
        return cells.toArray(new ColumnRow[cells.size()]);
    }

    private static void collect(Node node, Set<ColumnRow> cells) {
        if (node instanceof CellReference) {
            cells.add(((CellReference) node).getColumnRow());
        } else if (node instanceof CellRange) {
            for (ColumnRow cell : ((CellRange) node).getColumnRows()) {
                cells.add(cell);
            }
        }
        for (Node child : node.getChildren()) {
            collect(child, cells);
        }
    }
}
