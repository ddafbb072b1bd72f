package com.fr.general;

import org.apache.commons.lang3.time.FastDateFormat;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Date conversion and arithmetic, in the default time zone.
 */
public class DateUtils extends CommonDateUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss", thread-safe. Its output is read back by {@link #object2Date}.
     */
    public static final FastDateFormat DATEFORMAT2 = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    private static final Pattern MILLIS = Pattern.compile("-?\\d+");

    private static final long HOUR = 3600000L;
    private static final long MINUTE = 60000L;
    private static final long SECOND = 1000L;

    private DateUtils() {
    }

    /**
     * The date of a text in one of the forms of {@link CommonDateUtils#isDate(String)}. When it
     * has none: null if returnNull is set, else the current time.
     */
    public static Date string2Date(String text, boolean returnNull) {
        Date date = parseDate(text);
        if (date == null && !returnNull) {
            return new Date();
        }
        return date;
    }

    /**
     * The date of a value: a Date is itself, a Calendar its time, a Number and an all-digit text
     * are milliseconds since 1970, other text is read as by {@link #string2Date}. When it has
     * none: null if returnNull is set, else the current time.
     */
    public static Date object2Date(Object obj, boolean returnNull) {
        if (obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof Calendar) {
            return ((Calendar) obj).getTime();
        }
        if (obj instanceof Number) {
            return new Date(((Number) obj).longValue());
        }
        if (obj != null) {
            String text = obj.toString().trim();
            if (MILLIS.matcher(text).matches()) {
                try {
                    return new Date(Long.parseLong(text));
                } catch (NumberFormatException ignore) {
                    // too long for milliseconds
                }
            }
            return string2Date(text, returnNull);
        }
        return returnNull ? null : new Date();
    }

    /**
     * Midnight of a day.
     *
     * @param year  the year
     * @param month the month, 1 for January
     * @param day   the day of the month, from 1
     */
    public static Date createDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * d1 minus d2 in a unit: "d" counts calendar days between the two dates (the time of day is
     * ignored), "h", "m" and "s" count whole hours, minutes and seconds.
     *
     * @throws IllegalArgumentException for another unit
     */
    public static long subtractDate(Date d1, Date d2, String unit) {
        if ("d".equals(unit)) {
            return ChronoUnit.DAYS.between(toLocalDate(d2), toLocalDate(d1));
        }
        long millis = d1.getTime() - d2.getTime();
        if ("h".equals(unit)) {
            return millis / HOUR;
        } else if ("m".equals(unit)) {
            return millis / MINUTE;
        } else if ("s".equals(unit)) {
            return millis / SECOND;
        }
        throw new IllegalArgumentException("Unknown date unit: " + unit);
    }

    private static LocalDate toLocalDate(Date date) {
        return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * The date moved by a number of calendar days, keeping the time of day.
     */
    public static Date datePlusInteger(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
