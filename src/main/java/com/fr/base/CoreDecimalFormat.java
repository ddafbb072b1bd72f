package com.fr.base;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * A number format of a pattern, that can also format with halves rounded up.
 */
public class CoreDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    public CoreDecimalFormat(String pattern) {
        super(pattern);
    }

    /**
     * A copy of the format, which the pattern was given to.
     */
    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        super(pattern, format.getDecimalFormatSymbols());
        setRoundingMode(format.getRoundingMode());
    }

    /**
     * The number formatted with halves rounded away from zero (12.345 with "#0.00" gives 12.35).
     */
    public String formatRoundingModeUp(Object number) {
        DecimalFormat copy = (DecimalFormat) clone();
        copy.setRoundingMode(RoundingMode.HALF_UP);
        return copy.format(number);
    }
}
