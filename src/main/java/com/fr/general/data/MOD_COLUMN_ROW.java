/*
 * Base for column and row modifiers that shift elements by an index offset, with subclasses
 * supplying the formula, cell and size rewriting.
 */
package com.fr.general.data;

import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.ModColumnRowProvider;

public abstract class MOD_COLUMN_ROW implements ModColumnRowProvider {
    // 元素整体偏移
    protected int index;

    public MOD_COLUMN_ROW(int index) {
        this.index = index;
    }

    public boolean intercept() {
        // A negative offset makes intercept report true.
        return index < 0;
    }

    public abstract void mod_cwidth_rheight();

    @Override
    public abstract String mod_fm_statement(String statement);

    @Override
    public abstract ColumnRow mod_columnrow(ColumnRow cr);

    public Object mod_object(Object ob) {
        // Objects that can modify their own column and row receive this modifier, and the same
        // object is returned either way.
        if (ob instanceof ColumnRowModifier) {
            ((ColumnRowModifier) ob).modColumnRow(this);
        }
        
        return ob;
    }

}
