package com.fr.stable.query.data.column;

import com.fr.stable.FCloneable;

/**
 * A selected or sorted column: a plain property, possibly wrapped by a function or a modifier.
 */
public interface Column extends FCloneable {

    /**
     * True when this column or a column it wraps is of the given kind.
     */
    boolean isType(Class<? extends Column> key);

    /**
     * The first column of the given kind in the chain from this one inward, or null.
     */
    <T extends Column> T unWrapColumn(Class<T> key);

    /**
     * A deep copy of the chain.
     */
    @Override
    Column clone();
}
