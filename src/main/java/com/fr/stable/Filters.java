package com.fr.stable;

/**
 * Common filters and a null-safe way to apply one.
 */
public class Filters {

    private static final Filter<Object> ALL = new Filter<Object>() {
        @Override
        public boolean accept(Object o) {
            return true;
        }
    };

    private Filters() {
    }

    /**
     * A filter that accepts everything.
     */
    @SuppressWarnings("unchecked")
    public static <T> Filter<T> all() {
        return (Filter<T>) ALL;
    }

    /**
     * Applies the filter; a null filter accepts everything.
     */
    public static <T> boolean accept(Filter<T> filter, T target) {
        return filter == null || filter.accept(target);
    }
}
