package com.fr.general.doubleparse;

/**
 * Reads a number written as Java writes doubles ("5", "-1.5e3", " 7 ").
 */
public class NumberParser {

    /**
     * What text that is not a number reads as.
     */
    public static final NumberParser EMPTY = new NumberParser(Double.NaN);

    private final double value;

    private NumberParser(double value) {
        this.value = value;
    }

    /**
     * @return the number of the text, or {@link #EMPTY}
     */
    public static NumberParser readJavaFormatString(String text) {
        if (text == null) {
            return EMPTY;
        }
        try {
            return new NumberParser(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public double doubleValue() {
        return value;
    }
}
