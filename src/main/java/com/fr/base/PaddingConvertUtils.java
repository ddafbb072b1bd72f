package com.fr.base;

import com.fr.stable.unit.PT;

/**
 * Converts the paddings and spacings of a style, kept in points, to pixels at a resolution.
 */
public class PaddingConvertUtils {

    private PaddingConvertUtils() {
    }

    public static double spacingPT2PX(int pt, int resolution) {
        return PT.pt2pix(pt, resolution);
    }

    public static double paddingLeftPT2PX(int pt, int resolution) {
        return PT.pt2pix(pt, resolution);
    }

    public static double paddingRightPT2PX(int pt, int resolution) {
        return PT.pt2pix(pt, resolution);
    }
}
