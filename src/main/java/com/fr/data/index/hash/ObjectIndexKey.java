package com.fr.data.index.hash;

import com.fr.stable.AssistUtils;

/**
 * An index key made of a value, equal by the value's equality.
 */
public class ObjectIndexKey implements IndexKey {

    private final Object seed;

    public ObjectIndexKey(Object seed) {
        this.seed = seed;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ObjectIndexKey && AssistUtils.equals(seed, ((ObjectIndexKey) obj).seed);
    }

    @Override
    public int hashCode() {
        return seed == null ? 0 : seed.hashCode();
    }
}
