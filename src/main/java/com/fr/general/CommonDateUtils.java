package com.fr.general;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Recognises date texts.
 */
public class CommonDateUtils {

    /**
     * The date forms that are read, tried in this order. Parsing is strict (no day 32) and the
     * whole text must match; single-digit months, days and hours are accepted too.
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    protected CommonDateUtils() {
    }

    /**
     * True if the text is a date in one of the read forms, such as "2024-01-02",
     * "2024/1/2 13:04" or "2024-01-02 13:04:05".
     */
    public static boolean isDate(String text) {
        return parseDate(text) != null;
    }

    /**
     * The date of a text in one of the read forms (trimmed), or null.
     */
    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            // Date.toString names days and months in English whatever the default locale.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }
}
