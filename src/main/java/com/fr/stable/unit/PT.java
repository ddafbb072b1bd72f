/*
 * Lengths given in points, converted to FU by UNIT's float constructor. valueOf caches one
 * instance per float bit pattern, while valueOfFU builds a fresh one on each call.
 */
package com.fr.stable.unit;

import com.fr.stable.collections.map.IntMap;

/**
 * PT, 磅
 */

public class PT extends LEN_UNIT {

    public PT(float pt) {
        super(pt);
    }

    private PT(long fu) {
        super(fu);
    }

    public static PT valueOfFU(long fu) {
        return new PT(fu);
    }

    private static IntMap<PT> cacheMap = new IntMap<>();

    public static PT valueOf(float pt) {
        int ptInt = Float.floatToIntBits(pt);
        PT u = cacheMap.get(ptInt);
        if (u == null) {
            u = new PT(pt);
            cacheMap.put(ptInt, u);
        }
        return u;
    }

    public static double pt2pix(double pt, int dpi) {
        // For example, 12 pt at 96 dpi gives 12*96/72 = 16.0 pixels.
        return pt * dpi / UNIT.PT_PER_INCH;
    }

    public boolean equals(Object obj) {
        return obj instanceof PT && super.equals(obj);
    }

    protected long getMoreFUScale(){
        return 508L;
    }

}
