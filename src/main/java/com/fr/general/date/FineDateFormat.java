package com.fr.general.date;

import java.text.SimpleDateFormat;

/**
 * A date format of a pattern ({@code yyyy-MM-dd} by default).
 */
public class FineDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    public FineDateFormat() {
        super("yyyy-MM-dd");
    }

    public FineDateFormat(String pattern) {
        super(pattern);
    }

    /**
     * @throws IllegalArgumentException when the pattern is not a date pattern
     */
    public static FineDateFormat getInstance(String pattern) {
        return new FineDateFormat(pattern);
    }
}
