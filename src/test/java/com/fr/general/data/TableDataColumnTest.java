package com.fr.general.data;

import com.fr.data.impl.EmbeddedTableData;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Columns referred to by number (from 1) or name.
 */
public class TableDataColumnTest {

    @Test
    public void columnsAreNumberedFromOne() {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("a");
        table.addColumn("b");
        DataModel model = table.createDataModel(null);
        assertEquals(1, TableDataColumn.createColumn(2).getColumnIndex(model, null));
        assertEquals(1, TableDataColumn.createColumn("B").getColumnIndex(model, null));
        assertEquals(0, TableDataColumn.createColumn("#1").getColumnIndex(model, null));
        assertEquals(Integer.MIN_VALUE, TableDataColumn.createColumn(0).getColumnIndex(model, null));
        assertEquals(Integer.MIN_VALUE, TableDataColumn.createColumn(3).getColumnIndex(model, null));
    }
}
