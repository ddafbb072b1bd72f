package com.fr.cbb.func.impl;

import com.fr.general.DateUtils;
import com.fr.stable.ArrayProvider;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Conversions shared by the formula functions: arguments to numbers, texts and dates, flattening of
 * arrays, and the number form of results (whole numbers as Integer or Long, others as Double); and
 * the bodies that functions of one kind share, such as SUM, MAX and MIN.
 */
public final class FuncUtils {

    /**
     * Date texts read besides those of {@link DateUtils#string2Date}: compact and Chinese dates, and
     * times of day (on 1970-01-01) for HOUR, MINUTE and SECOND.
     */
    private static final String[] MORE_DATE_PATTERNS = {
            "yyyy.MM.dd", "yyyyMMdd", "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日", "yyyy-MM", "HH:mm:ss", "HH:mm"
    };

    /**
     * Day 0 of the spreadsheet date numbering: serial 1 is 1900-01-01 for dates after February 1900.
     */
    private static final LocalDate SERIAL_BASE = LocalDate.of(1899, 12, 30);

    private static final double SECONDS_OF_DAY = 24 * 60 * 60;

    private FuncUtils() {
    }

    /**
     * The answer of a function whose arguments cannot be used: the name error when their count is
     * outside [min, max] (a negative max means no upper bound), else the first argument that is an error
     * value, passed on. Null when the arguments can be used.
     */
    public static Object check(Object[] args, int min, int max) {
        int n = args == null ? 0 : args.length;
        if (n < min || max >= 0 && n > max) {
            return Primitive.ERROR_NAME;
        }
        for (int i = 0; i < n; i++) {
            if (isError(args[i])) {
                return args[i];
            }
        }
        return null;
    }

    /**
     * One of the formula error values.
     */
    public static boolean isError(Object o) {
        return o == Primitive.ERROR_NAME || o == Primitive.ERROR_VALUE;
    }

    /**
     * Java null or the formula null.
     */
    public static boolean isNull(Object o) {
        return o == null || o == Primitive.NULL;
    }

    /**
     * A missing value: null, the formula null, an empty text or an empty array.
     */
    public static boolean isEmpty(Object o) {
        if (isNull(o)) {
            return true;
        }
        if (o instanceof String) {
            return ((String) o).length() == 0;
        }
        return o instanceof ArrayProvider && ((ArrayProvider) o).length() == 0;
    }

    /**
     * The values of the arguments with every array, nested ones included, replaced by its elements.
     */
    public static List<Object> flatten(Object[] args) {
        List<Object> out = new ArrayList<Object>();
        if (args != null) {
            for (Object arg : args) {
                addFlat(arg, out);
            }
        }
        return out;
    }

    private static void addFlat(Object o, List<Object> out) {
        if (o instanceof ArrayProvider) {
            ArrayProvider array = (ArrayProvider) o;
            for (int i = 0; i < array.length(); i++) {
                addFlat(array.elementAt(i), out);
            }
        } else {
            out.add(o);
        }
    }

    /**
     * The argument as an exact number: numbers as they are, booleans as 1/0, numeric texts parsed and an
     * empty value as 0. Null when the value is no number (other texts, dates, arrays, NaN, infinity).
     */
    public static BigDecimal toDecimal(Object o) {
        if (isNull(o)) {
            return BigDecimal.ZERO;
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof BigInteger) {
            return new BigDecimal((BigInteger) o);
        }
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return BigDecimal.valueOf(((Number) o).longValue());
        }
        if (o instanceof Float) {
            float f = (Float) o;
            return Float.isNaN(f) || Float.isInfinite(f) ? null : new BigDecimal(Float.toString(f));
        }
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            return s.length() == 0 ? BigDecimal.ZERO : parseDecimal(s);
        }
        return null;
    }

    /**
     * A numeric text as a number, null when it is none.
     */
    public static BigDecimal parseDecimal(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A value taken by an aggregate (SUM, MAX, ...): numbers and numeric texts count, empty values,
     * other texts, booleans and dates are skipped (null).
     */
    public static BigDecimal aggregateDecimal(Object o) {
        if (isEmpty(o) || o instanceof Boolean) {
            return null;
        }
        if (o instanceof Number || o instanceof String) {
            return toDecimal(o);
        }
        return null;
    }

    /**
     * SUM, MAX and MIN: the numbers of the arguments (see {@link #aggregateDecimal}, arrays flattened)
     * combined in turn, as in combine(combine(first, second), third); 0 when there is no number, the
     * first error value when an array holds one.
     */
    public static Object aggregate(Object[] args, BinaryOperator<BigDecimal> combine) {
        Object error = check(args, 1, -1);
        if (error != null) {
            return error;
        }
        BigDecimal result = null;
        for (Object o : flatten(args)) {
            if (isError(o)) {
                return o;
            }
            BigDecimal d = aggregateDecimal(o);
            if (d != null) {
                result = result == null ? d : combine.apply(result, d);
            }
        }
        return result == null ? 0 : number(result);
    }

    /**
     * The argument as a double, null when it is no number.
     */
    public static Double toDouble(Object o) {
        BigDecimal d = toDecimal(o);
        return d == null ? null : d.doubleValue();
    }

    /**
     * The argument as an int, its fraction cut off; null when it is no number or out of the int range.
     */
    public static Integer toInt(Object o) {
        BigDecimal d = toDecimal(o);
        if (d == null) {
            return null;
        }
        BigDecimal whole = d.setScale(0, RoundingMode.DOWN);
        if (whole.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0
                || whole.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0) {
            return null;
        }
        return whole.intValue();
    }

    /**
     * The result form of a number: Integer (or Long) when it is whole, Double otherwise.
     */
    public static Number number(BigDecimal d) {
        if (d.signum() == 0) {
            return 0;
        }
        BigDecimal s = d.stripTrailingZeros();
        if (s.scale() <= 0 && s.precision() - s.scale() <= 19) {
            try {
                long l = s.longValueExact();
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            } catch (ArithmeticException e) {
                // too large for a long: falls through to a double
            }
        }
        return d.doubleValue();
    }

    /**
     * The result form of a double (see {@link #number(BigDecimal)}); NaN and infinity give the value error.
     */
    public static Object number(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Primitive.ERROR_VALUE;
        }
        return number(BigDecimal.valueOf(d));
    }

    /**
     * Applies a one-argument real function: wrong count gives the name error, a value that is no number
     * or a result out of the function's domain the value error.
     */
    public static Object unary(Object[] args, DoubleUnaryOperator op) {
        Object error = check(args, 1, 1);
        if (error != null) {
            return error;
        }
        Double x = toDouble(args[0]);
        if (x == null) {
            return Primitive.ERROR_VALUE;
        }
        return number(op.applyAsDouble(x));
    }

    /**
     * CEILING and FLOOR: the number rounded by its absolute value in the mode to a multiple of the
     * significance (1 when omitted, its sign ignored), the number's sign kept; 0 when either is 0.
     */
    public static Object roundToMultiple(Object[] args, RoundingMode mode) {
        Object error = check(args, 1, 2);
        if (error != null) {
            return error;
        }
        BigDecimal number = toDecimal(args[0]);
        BigDecimal significance = args.length > 1 ? toDecimal(args[1]) : BigDecimal.ONE;
        if (number == null || significance == null) {
            return Primitive.ERROR_VALUE;
        }
        if (significance.signum() == 0 || number.signum() == 0) {
            return 0;
        }
        BigDecimal step = significance.abs();
        BigDecimal times = number.abs().divide(step, 0, mode);
        BigDecimal result = times.multiply(step);
        return number(number.signum() < 0 ? result.negate() : result);
    }

    /**
     * ROUND and TRUNC: the number rounded in the mode to the digits after the point (0 when omitted,
     * negative digits round left of the point).
     */
    public static Object roundToDigits(Object[] args, RoundingMode mode) {
        Object error = check(args, 1, 2);
        if (error != null) {
            return error;
        }
        BigDecimal number = toDecimal(args[0]);
        Integer digits = args.length > 1 ? toInt(args[1]) : Integer.valueOf(0);
        if (number == null || digits == null) {
            return Primitive.ERROR_VALUE;
        }
        return number(number.setScale(digits, mode));
    }

    /**
     * The argument as text: empty for null, whole numbers without a fraction, dates as
     * "yyyy-MM-dd[ HH:mm:ss]", arrays comma-joined.
     */
    public static String toText(Object o) {
        if (isNull(o)) {
            return "";
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Double || o instanceof Float || o instanceof BigDecimal) {
            BigDecimal d = toDecimal(o);
            return d == null ? o.toString() : (d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString());
        }
        if (o instanceof Date) {
            return formatDate((Date) o);
        }
        if (o instanceof ArrayProvider) {
            ArrayProvider array = (ArrayProvider) o;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(toText(array.elementAt(i)));
            }
            return sb.toString();
        }
        return o.toString();
    }

    /**
     * LEFT and RIGHT: take applied to the text argument and the count of characters, 1 when omitted
     * and at most the length of the text. A count that is no number or negative gives the value error.
     */
    public static Object textPart(Object[] args, BiFunction<String, Integer, String> take) {
        Object error = check(args, 1, 2);
        if (error != null) {
            return error;
        }
        String text = toText(args[0]);
        Integer count = args.length > 1 ? toInt(args[1]) : Integer.valueOf(1);
        if (count == null || count < 0) {
            return Primitive.ERROR_VALUE;
        }
        return take.apply(text, Math.min(count, text.length()));
    }

    private static String formatDate(Date date) {
        if (date instanceof java.sql.Time) {
            return new SimpleDateFormat("HH:mm:ss").format(date);
        }
        Calendar c = calendar(date);
        boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                && c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0;
        return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * The argument as a date: dates as they are, numbers as milliseconds since 1970-01-01 UTC, texts in
     * one of the common date forms. Null when it is none of these.
     */
    public static Date toDate(Object o) {
        if (o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof Number) {
            BigDecimal d = toDecimal(o);
            return d == null ? null : new Date(d.longValue());
        }
        if (o instanceof String) {
            return parseDate((String) o);
        }
        return null;
    }

    /**
     * Parses a date text in one of the common forms (strict: the whole text, valid fields), null if none fits.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        Date date = DateUtils.string2Date(s, true);
        if (date != null) {
            return date;
        }
        for (String pattern : MORE_DATE_PATTERNS) {
            Date d = parseDate(s, new SimpleDateFormat(pattern));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Parses the whole text strictly with the given format, null when it does not fit.
     */
    public static Date parseDate(String text, SimpleDateFormat format) {
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = format.parse(text, pos);
        return d != null && pos.getIndex() == text.length() ? d : null;
    }

    /**
     * The calendar field of the one date argument, or of now when the argument may be left out
     * (min 0) and is.
     */
    public static Object dateField(Object[] args, int min, int field) {
        Object error = check(args, min, 1);
        if (error != null) {
            return error;
        }
        Date date = args.length == 0 ? new Date() : toDate(args[0]);
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        return calendar(date).get(field);
    }

    /**
     * DATEDELTA, MONTHDELTA and YEARDELTA: the date argument moved by the amount (back when negative)
     * in the calendar field, as {@link Calendar#add} does.
     */
    public static Object dateDelta(Object[] args, int field) {
        Object error = check(args, 2, 2);
        if (error != null) {
            return error;
        }
        Date date = toDate(args[0]);
        Integer amount = toInt(args[1]);
        if (date == null || amount == null) {
            return Primitive.ERROR_VALUE;
        }
        Calendar c = calendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * A calendar set to the date in the default time zone.
     */
    public static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * The date with its time of day in the default time zone.
     */
    public static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    /**
     * The local date-time as a Date in the default time zone.
     */
    public static Date toDate(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The spreadsheet serial number of a date: whole days since 1899-12-30, plus the time of day as a
     * fraction when withTime is set.
     */
    public static Number serial(Date date, boolean withTime) {
        LocalDateTime t = toLocalDateTime(date);
        BigDecimal days = BigDecimal.valueOf(t.toLocalDate().toEpochDay() - SERIAL_BASE.toEpochDay());
        if (withTime) {
            BigDecimal seconds = BigDecimal.valueOf(t.toLocalTime().toNanoOfDay() / 1e9);
            days = days.add(seconds.divide(BigDecimal.valueOf(SECONDS_OF_DAY), MathContext.DECIMAL64));
        }
        return number(days);
    }

    /**
     * Value equality as the lookup functions use it: numbers by value (a numeric text matches its number),
     * dates by time, empty values match each other, everything else by equals.
     */
    public static boolean sameValue(Object a, Object b) {
        if (isNull(a) || isNull(b)) {
            return isNull(a) && isNull(b);
        }
        if (a.equals(b)) {
            return true;
        }
        if (a instanceof Number || b instanceof Number) {
            if (a instanceof Boolean || b instanceof Boolean) {
                return false;
            }
            BigDecimal x = a instanceof String ? parseDecimal((String) a) : toDecimal(a);
            BigDecimal y = b instanceof String ? parseDecimal((String) b) : toDecimal(b);
            return x != null && y != null && x.compareTo(y) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return false;
    }
}
