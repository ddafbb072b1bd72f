package com.fr.common.util;

import java.util.Collection;

/**
 * Checks on collections that accept null.
 */
public final class Collections {

    private Collections() {
    }

    /**
     * @return whether the collection is null or holds nothing
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
