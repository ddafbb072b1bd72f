package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * Where a calculator is computing: the cell now being computed and the cell as it was declared
 * before the report expanded it. Either may be null outside a sheet.
 */
public class CellLocator {

    private ColumnRow current;
    private ColumnRow original;

    public ColumnRow getCurrent() {
        return current;
    }

    public void setCurrent(ColumnRow current) {
        this.current = current;
    }

    public ColumnRow getOriginal() {
        return original;
    }

    public void setOriginal(ColumnRow original) {
        this.original = original;
    }
}
