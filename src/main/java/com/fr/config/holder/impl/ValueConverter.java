package com.fr.config.holder.impl;

import com.fr.config.constant.Constant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns simple values (strings, numbers, booleans, characters, enums) into the text they are
 * stored as, and back. Null is stored as {@link Constant#NULL_VALUE} and the empty string as
 * {@link Constant#EMPTY_VALUE}, which databases that keep '' as NULL do not lose.
 */
public final class ValueConverter {

    private static final Set<Class<?>> SIMPLE = new HashSet<Class<?>>(Arrays.<Class<?>>asList(String.class,
            Boolean.class, Integer.class, Long.class, Double.class, Float.class, Short.class, Byte.class,
            Character.class, BigDecimal.class, BigInteger.class));

    private ValueConverter() {
    }

    public static String toText(Object value) {
        if (value == null) {
            return Constant.NULL_VALUE;
        }
        String text = value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
        return text.isEmpty() ? Constant.EMPTY_VALUE : text;
    }

    /**
     * @param text stored text; null (nothing stored) reads as null
     * @param type the type to read; null reads the text as a string
     * @throws IllegalArgumentException when the type is not a simple one
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromText(String text, Class<?> type) {
        if (text == null || Constant.NULL_VALUE.equals(text)) {
            return null;
        }
        if (Constant.EMPTY_VALUE.equals(text)) {
            text = "";
        }
        if (type == null || type == String.class || type == Object.class || type == CharSequence.class) {
            return text;
        }
        if (text.isEmpty()) {
            return null;
        }
        Class<?> t = wrap(type);
        if (t == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (t == Integer.class) {
            return Integer.valueOf(text);
        } else if (t == Long.class) {
            return Long.valueOf(text);
        } else if (t == Double.class) {
            return Double.valueOf(text);
        } else if (t == Float.class) {
            return Float.valueOf(text);
        } else if (t == Short.class) {
            return Short.valueOf(text);
        } else if (t == Byte.class) {
            return Byte.valueOf(text);
        } else if (t == Character.class) {
            return text.charAt(0);
        } else if (t == BigDecimal.class) {
            return new BigDecimal(text);
        } else if (t == BigInteger.class) {
            return new BigInteger(text);
        } else if (t.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) t, text);
        }
        throw new IllegalArgumentException("Cannot read a " + type.getName() + " from stored text");
    }

    /**
     * @return whether values of the type are stored as text by this converter
     */
    public static boolean isSimple(Class<?> type) {
        Class<?> t = wrap(type);
        return t.isEnum() || SIMPLE.contains(t);
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return type;
    }
}
