package com.fr.cache.list;

/**
 * Helpers over lists of ints.
 */
public class IntList {

    private IntList() {
    }

    /**
     * start, start + step, ... up to end (excluded), like a for loop: upward for a positive step,
     * downward for a negative one. A zero step or an empty span gives an empty array.
     */
    public static int[] range(int start, int end, int step) {
        if (step == 0 || (step > 0 ? start >= end : start <= end)) {
            return new int[0];
        }
        long count = ((long) end - start + step + (step > 0 ? -1 : 1)) / step;
        int[] values = new int[(int) count];
        for (int i = 0; i < values.length; i++) {
            values[i] = start + i * step;
        }
        return values;
    }
}
