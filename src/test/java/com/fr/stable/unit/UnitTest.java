package com.fr.stable.unit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Length units: every length is kept in FU (3657600 per inch); a point is 1/72 inch, 50800 FU.
 */
public class UnitTest {

    @Test
    public void pointsToPixels() {
        assertEquals(16d, PT.pt2pix(12, 96), 0d);
        assertEquals(12d, PT.pt2pix(12, 72), 0d);
    }

    @Test
    public void pixelsToFU() {
        assertEquals(3657600L, FU.valueOfPix(96, 96).toFU());
        assertEquals(96, FU.valueOfPix(96, 96).toPixI(96));
        assertEquals(72, FU.getInstance(3657600L).toPixI(72));
    }

    @Test
    public void pointsAndFU() {
        // LEN_UNIT scales the value by 100 and PT then by 508, so one point is 50800 FU.
        assertEquals(50800L, new PT(1).toFU());
        assertEquals(76200L, new PT(1.5f).toFU());
        // 72 pt make one inch.
        assertEquals(FU.valueOfPix(96, 96).toFU(), new PT(72).toFU());
        assertEquals(12f, PT.valueOfFU(new PT(12).toFU()).toPTValue4Scale2(), 0f);
        assertEquals(16, new PT(12).toPixI(96));
    }

    @Test
    public void scaleKeepsTwoDecimals() {
        // Only two decimals of the point value survive the scale of 100.
        assertEquals(new PT(1.23f).toFU(), new PT(1.239f).toFU());
        assertEquals(62484L, new PT(1.23f).toFU());
    }

    @Test
    public void cachesAndEquality() {
        assertSame(PT.valueOf(10.5f), PT.valueOf(10.5f));
        assertSame(FU.getInstance(123L), FU.getInstance(123L));
        assertSame(UNIT.ZERO, FU.getInstance(0L));
        PT pt = new PT(2);
        FU fu = FU.getInstance(pt.toFU());
        assertFalse(pt.equals(fu));
        assertFalse(fu.equals(pt));
        assertTrue(pt.equals(PT.valueOfFU(101600L)));
        assertEquals(new PT(3).toFU(), pt.add(new PT(1)).toFU());
    }
}
