package com.fr.stable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe array helpers. A null array counts as empty.
 */
public class ArrayUtils {

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(byte[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(int[] array) {
        return !isEmpty(array);
    }

    /**
     * The length of any array, 0 for null.
     *
     * @throws IllegalArgumentException if the object is not an array
     */
    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * A shallow copy of the array, null for null.
     */
    public static <T> T[] clone(T[] array) {
        return array == null ? null : array.clone();
    }

    /**
     * True if the array holds an element equal to the object (null matches null).
     */
    public static boolean contains(Object[] array, Object object) {
        if (array != null) {
            for (Object item : array) {
                if (item == null ? object == null : item.equals(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new array with the element appended, of the same component type as the array. A null
     * array gives a one-element array typed by the element (Object[] if the element is null too).
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] add(T[] array, T element) {
        Class<?> type = array != null ? array.getClass().getComponentType()
                : element != null ? element.getClass() : Object.class;
        T[] result = (T[]) Array.newInstance(type, getLength(array) + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = element;
        return result;
    }

    /**
     * The elements from start (inclusive) to end (exclusive) in a new array of the same component
     * type. Indices are clamped to the array; a null array gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] subarray(T[] array, int start, int end) {
        if (array == null) {
            return null;
        }
        int from = Math.max(start, 0);
        int size = Math.max(Math.min(end, array.length) - from, 0);
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
        if (size > 0) {
            System.arraycopy(array, from, result, 0, size);
        }
        return result;
    }

    /**
     * The bytes from start (inclusive) to end (exclusive). Indices are clamped to the array; a
     * null array gives null.
     */
    public static byte[] subarray(byte[] array, int start, int end) {
        if (array == null) {
            return null;
        }
        int from = Math.max(start, 0);
        int size = Math.max(Math.min(end, array.length) - from, 0);
        byte[] result = new byte[size];
        if (size > 0) {
            System.arraycopy(array, from, result, 0, size);
        }
        return result;
    }

    /**
     * A new array with the elements of both, typed like the first array (or the second if the
     * first is null). If either is null, a copy of the other is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addAll(T[] array1, T[] array2) {
        if (array1 == null) {
            return clone(array2);
        }
        if (array2 == null) {
            return clone(array1);
        }
        T[] result = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * The bytes of both arrays in order. If either is null, a copy of the other is returned.
     */
    public static byte[] addAll(byte[] array1, byte[] array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * A new modifiable list of the elements; empty for null.
     */
    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<T>(getLength(array));
        if (array != null) {
            for (T item : array) {
                list.add(item);
            }
        }
        return list;
    }

    public static Integer[] toObject(int[] array) {
        if (array == null) {
            return null;
        }
        Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    /**
     * @throws NullPointerException if an element is null
     */
    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
