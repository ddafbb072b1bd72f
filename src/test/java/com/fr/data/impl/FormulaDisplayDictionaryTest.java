package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A dictionary over a data set maps a key to its text, and lists the pairs in row order.
 */
public class FormulaDisplayDictionaryTest {

    @Test
    public void aKeyMapsToItsText() {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("id");
        table.addColumn("name");
        table.addRow(1, "a");
        table.addRow(2, "b");
        TableDataDictionary dictionary = new TableDataDictionary(table, 0, 1);
        Calculator calculator = Calculator.createCalculator();
        // a range read first leaves the other rows to the lookups below
        Iterator range = dictionary.entrys(calculator, 0, 1);
        assertEquals(1, ((Dictionary.MV) range.next()).getModel());
        assertFalse(range.hasNext());

        assertEquals("a", dictionary.get(1, calculator));
        assertNull(dictionary.get(3, calculator));
        Iterator entries = dictionary.entrys(calculator);
        assertEquals(1, ((Dictionary.MV) entries.next()).getModel());
        assertEquals("b", ((Dictionary.MV) entries.next()).getView());
    }
}
