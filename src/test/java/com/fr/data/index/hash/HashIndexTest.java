package com.fr.data.index.hash;

import com.fr.data.impl.EmbeddedTableData;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A hash index finds a number whatever form it was stored in.
 */
public class HashIndexTest {

    @Test
    public void aNumberFindsItsTextAndNumberForms() throws Exception {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("v");
        for (Object value : new Object[]{"5", 5, 5.0, null}) {
            table.addRow(value);
        }
        HashIndex index = new HashIndex(table.createDataModel(null), 0);
        index.buildIndex();
        assertArrayEquals(new int[]{0, 1, 2}, index.searchAll(5));
        assertEquals(0, index.search("5.0"));
        assertArrayEquals(new int[]{3}, index.searchAll(null));
        assertEquals(-1, index.search(6));
    }
}
