package com.fr.stable.collections.combination;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values carried together. Equal when both parts are equal.
 */
public class Pair<F, S> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Pair
                && Objects.equals(first, ((Pair<?, ?>) obj).first)
                && Objects.equals(second, ((Pair<?, ?>) obj).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
