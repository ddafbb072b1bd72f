package com.fr.data.condition.helper;

import java.util.Arrays;

/**
 * Operations on ascending lists of row numbers.
 */
public class IntListUtils {

    private IntListUtils() {
    }

    /**
     * @return the numbers that both ascending lists hold, ascending
     */
    public static int[] retainOrderedList(int[] first, int[] second) {
        int[] result = new int[Math.min(first.length, second.length)];
        int count = 0;
        for (int i = 0, j = 0; i < first.length && j < second.length; ) {
            if (first[i] < second[j]) {
                i++;
            } else if (first[i] > second[j]) {
                j++;
            } else {
                result[count++] = first[i];
                i++;
                j++;
            }
        }
        return Arrays.copyOf(result, count);
    }
}
