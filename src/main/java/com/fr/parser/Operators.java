package com.fr.parser;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.general.FArray;
import com.fr.stable.ArrayProvider;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;

/**
 * The value rules of the formula operators.
 *
 * <p>Empty values (null, {@link Primitive#NULL}, "") count as 0 in arithmetic and as "" in text.
 * Whole results come back as Integer (or Long), others as Double; BigDecimal operands keep
 * BigDecimal results. A non-numeric operand or a division by zero gives
 * {@link Primitive#ERROR_VALUE}; an error operand is passed on. An array operand applies the
 * operator to each element and gives an array.
 */
final class Operators {

    private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;
    private static final double MAX_EXACT_DOUBLE = 9007199254740992d;

    private Operators() {
    }

    static boolean isError(Object o) {
        return o == Primitive.ERROR_NAME || o == Primitive.ERROR_VALUE;
    }

    static boolean isEmpty(Object o) {
        return o == null || o == Primitive.NULL || (o instanceof String && ((String) o).isEmpty());
    }

    /**
     * + - * / ^ and the text join &amp;.
     */
    static Object arithmetic(final char op, Object a, Object b) {
        if (isError(a)) {
            return a;
        }
        if (isError(b)) {
            return b;
        }
        if (a instanceof ArrayProvider || b instanceof ArrayProvider) {
            return elementwise(a, b, (x, y) -> arithmetic(op, x, y));
        }
        if (op == '&') {
            return toText(a) + toText(b);
        }
        if (a instanceof Date || b instanceof Date) {
            return dateArithmetic(op, a, b);
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            return Primitive.ERROR_VALUE;
        }
        try {
            return numberArithmetic(op, x, y);
        } catch (NumberFormatException e) {
            // an infinite or NaN double operand
            return Primitive.ERROR_VALUE;
        }
    }

    private static Object numberArithmetic(char op, Number x, Number y) {
        boolean big = isBig(x) || isBig(y);
        if (op == '^') {
            double p = Math.pow(x.doubleValue(), y.doubleValue());
            if (Double.isNaN(p) || Double.isInfinite(p)) {
                return Primitive.ERROR_VALUE;
            }
            return wholeOrDouble(p);
        }
        if (isIntegral(x) && isIntegral(y) && op != '/') {
            try {
                long u = x.longValue();
                long v = y.longValue();
                return narrow(op == '+' ? Math.addExact(u, v) : op == '-' ? Math.subtractExact(u, v) : Math.multiplyExact(u, v));
            } catch (ArithmeticException overflow) {
                // computed below without a bound
            }
        }
        BigDecimal u = toBig(x);
        BigDecimal v = toBig(y);
        BigDecimal r;
        switch (op) {
            case '+':
                r = u.add(v);
                break;
            case '-':
                r = u.subtract(v);
                break;
            case '*':
                r = u.multiply(v);
                break;
            default:
                if (v.signum() == 0) {
                    return Primitive.ERROR_VALUE;
                }
                r = u.divide(v, MathContext.DECIMAL64);
        }
        return result(r, big);
    }

    /**
     * date ± days gives a date, date - date the days between them (fractions for times), both
     * counted on the local clock, so a day across a daylight saving change is still one day.
     */
    private static Object dateArithmetic(char op, Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            if (op != '-') {
                return Primitive.ERROR_VALUE;
            }
            long millis = ChronoUnit.MILLIS.between(FuncUtils.toLocalDateTime((Date) b), FuncUtils.toLocalDateTime((Date) a));
            return result(BigDecimal.valueOf(millis).divide(BigDecimal.valueOf(MILLIS_OF_DAY), MathContext.DECIMAL64), false);
        }
        if (op == '+' || (op == '-' && a instanceof Date)) {
            Date date = a instanceof Date ? (Date) a : (Date) b;
            Number days = toNumber(a instanceof Date ? b : a);
            if (days != null) {
                long shift = Math.round(days.doubleValue() * MILLIS_OF_DAY);
                return FuncUtils.toDate(FuncUtils.toLocalDateTime(date).plus(op == '+' ? shift : -shift, ChronoUnit.MILLIS));
            }
        }
        return Primitive.ERROR_VALUE;
    }

    /**
     * = == &lt;&gt; != &lt; &gt; &lt;= &gt;= as a Boolean.
     */
    static Object relation(final String op, Object a, Object b) {
        if (isError(a)) {
            return a;
        }
        if (isError(b)) {
            return b;
        }
        if (a instanceof ArrayProvider || b instanceof ArrayProvider) {
            return elementwise(a, b, (x, y) -> relation(op, x, y));
        }
        int c = compare(a, b);
        switch (op) {
            case "=":
            case "==":
                return c == 0;
            case "<>":
            case "!=":
                return c != 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            default:
                return c >= 0;
        }
    }

    /**
     * Numbers (and number texts met with a number) by value, dates by time, booleans by value,
     * anything else by text.
     */
    static int compare(Object a, Object b) {
        if (isEmpty(a) && isEmpty(b)) {
            return 0;
        }
        if (a instanceof Number || b instanceof Number) {
            Number x = toNumber(a);
            Number y = toNumber(b);
            if (x != null && y != null) {
                try {
                    return toBig(x).compareTo(toBig(y));
                } catch (NumberFormatException e) {
                    return Double.compare(x.doubleValue(), y.doubleValue());
                }
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return toText(a).compareTo(toText(b));
    }

    static Object negate(Object a) {
        if (isError(a)) {
            return a;
        }
        if (a instanceof ArrayProvider) {
            return elementwise(a, (UnaryOperator<Object>) Operators::negate);
        }
        return arithmetic('-', 0, a);
    }

    static Object plus(Object a) {
        if (isError(a)) {
            return a;
        }
        if (a instanceof ArrayProvider) {
            return elementwise(a, (UnaryOperator<Object>) Operators::plus);
        }
        Number n = toNumber(a);
        return n == null ? Primitive.ERROR_VALUE : n;
    }

    static Object not(Object a) {
        if (isError(a)) {
            return a;
        }
        return !toBoolean(a);
    }

    /**
     * Booleans as they are, numbers true unless 0, texts true when "true" (any case), arrays true
     * when not empty and all true, empty values false.
     */
    static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o instanceof ArrayProvider) {
            ArrayProvider array = (ArrayProvider) o;
            for (int i = 0; i < array.length(); i++) {
                if (!toBoolean(array.elementAt(i))) {
                    return false;
                }
            }
            return array.length() > 0;
        }
        return !isEmpty(o) && Boolean.parseBoolean(o.toString().trim());
    }

    /**
     * The number an operand stands for, or null when it stands for none.
     */
    static Number toNumber(Object o) {
        if (isEmpty(o)) {
            return 0;
        }
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? 1 : 0;
        }
        String s = o.toString().trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return parseNumber(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Integer or Long for whole numbers that fit, Double otherwise.
     */
    static Number parseNumber(String s) {
        return result(new BigDecimal(s), false);
    }

    /**
     * The text of a value as the join operator writes it: numbers without a trailing ".0", dates
     * as yyyy-MM-dd (with the time when there is one), times of day (TIME) as HH:mm:ss.
     */
    static String toText(Object o) {
        if (o == null || o == Primitive.NULL) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return String.valueOf(d);
            }
            return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
        }
        if (o instanceof BigDecimal) {
            return ((BigDecimal) o).stripTrailingZeros().toPlainString();
        }
        if (o instanceof Date) {
            return FuncUtils.toText(o);
        }
        return o.toString();
    }

    private static Object elementwise(Object a, Object b, BinaryOperator<Object> op) {
        int n = Math.max(lengthOf(a), lengthOf(b));
        FArray result = new FArray();
        for (int i = 0; i < n; i++) {
            result.add(op.apply(elementOf(a, i), elementOf(b, i)));
        }
        return result;
    }

    private static Object elementwise(Object a, UnaryOperator<Object> op) {
        ArrayProvider array = (ArrayProvider) a;
        FArray result = new FArray();
        for (int i = 0; i < array.length(); i++) {
            result.add(op.apply(array.elementAt(i)));
        }
        return result;
    }

    private static int lengthOf(Object o) {
        return o instanceof ArrayProvider ? ((ArrayProvider) o).length() : 1;
    }

    /**
     * A scalar stands for itself at every index; a shorter array is padded with NULL.
     */
    private static Object elementOf(Object o, int i) {
        if (!(o instanceof ArrayProvider)) {
            return o;
        }
        ArrayProvider array = (ArrayProvider) o;
        return i < array.length() ? array.elementAt(i) : Primitive.NULL;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static boolean isBig(Number n) {
        return n instanceof BigDecimal || n instanceof BigInteger;
    }

    private static BigDecimal toBig(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        if (isIntegral(n)) {
            return BigDecimal.valueOf(n.longValue());
        }
        return new BigDecimal(Double.toString(n.doubleValue()));
    }

    private static Number narrow(long v) {
        if ((int) v == v) {
            return Integer.valueOf((int) v);
        }
        return Long.valueOf(v);
    }

    private static Number wholeOrDouble(double d) {
        if (d == Math.rint(d) && Math.abs(d) < MAX_EXACT_DOUBLE) {
            return narrow((long) d);
        }
        return d;
    }

    private static Number result(BigDecimal r, boolean big) {
        if (big) {
            return r;
        }
        if (r.signum() == 0) {
            return 0;
        }
        if (r.stripTrailingZeros().scale() <= 0) {
            try {
                return narrow(r.longValueExact());
            } catch (ArithmeticException tooBig) {
                return r.doubleValue();
            }
        }
        return r.doubleValue();
    }
}
