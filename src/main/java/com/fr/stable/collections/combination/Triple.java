package com.fr.stable.collections.combination;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Three values carried together. Equal when all parts are equal; array parts compare by content.
 */
public class Triple<L, M, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final L left;
    private final M middle;
    private final R right;

    private Triple(L left, M middle, R right) {
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    public static <L, M, R> Triple<L, M, R> wrap(L left, M middle, R right) {
        return new Triple<L, M, R>(left, middle, right);
    }

    public L getLeft() {
        return left;
    }

    public M getMiddle() {
        return middle;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple<?, ?, ?> other = (Triple<?, ?, ?>) obj;
        return Arrays.deepEquals(new Object[]{left, middle, right}, new Object[]{other.left, other.middle, other.right});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{left, middle, right});
    }

    @Override
    public String toString() {
        return "(" + left + ", " + middle + ", " + right + ")";
    }
}
