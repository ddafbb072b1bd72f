package com.fr.plugin.basic.version;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VersionIntervalFactoryTest {

    @Test
    public void intervalContainsVersionsBetweenItsBounds() {
        VersionInterval interval = VersionIntervalFactory.create("10.0~11.0");
        assertTrue(interval.contain("10.5"));
        assertTrue(interval.contain("11"));
        assertFalse(interval.contain("11.1"));
        assertEquals(VersionIntervalType.BeyondSystem, interval.containType("9.9.9"));
        assertEquals(VersionIntervalType.BelowSystem, interval.containType(Version.create("11.0.1")));
        // versions compare by number, not as text
        assertTrue(VersionIntervalFactory.create("9.0～10.0").contain("9.10"));
    }

    @Test
    public void singleOrOpenBounds() {
        assertTrue(VersionIntervalFactory.create("10.0").contain("12.3"));
        assertFalse(VersionIntervalFactory.create("10.0").contain("9.0"));
        assertTrue(VersionIntervalFactory.create("10.0~").contain("99"));
        assertTrue(VersionIntervalFactory.create("~11.0").contain("1.0"));
        assertFalse(VersionIntervalFactory.create("~11.0").contain("11.0.1"));
        assertTrue(VersionIntervalFactory.create("").contain("1"));
    }

    @Test
    public void missingVersionIsNotContained() {
        assertFalse(VersionIntervalFactory.create("").contain(""));
        assertFalse(VersionIntervalFactory.create("10.0~11.0").contain((Version) null));
        assertEquals(VersionIntervalType.Exception, VersionIntervalFactory.create("10.0").containType(" "));
    }
}
