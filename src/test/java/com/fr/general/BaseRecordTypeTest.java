package com.fr.general;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BaseRecordTypeTest {

    @Test
    public void parsesDeclaredMarkOnFirstLookup() {
        // The first lookup in a fresh JVM must already see the declared types.
        assertEquals("pdf", BaseRecordType.parseTypeString((short) 14));
        assertEquals("close_tab_browser", BaseRecordType.parseTypeString((short) 9999));
    }
}
